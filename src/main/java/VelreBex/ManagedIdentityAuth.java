package VelreBex;

/**
 * {@link ManagedIdentityRequest} under the name the Azure authenticator uses.
 */
class ManagedIdentityAuth extends ManagedIdentityRequest
{
}
