/*
 * Prepares and runs an Azure sign-in for one connection. authenticate reads the connection's auth
 * scheme and grant type, then fills a shared SettingsStore with prompt, client id, user
 * credentials, assertion and JWT entries before handing it to an OAuthHandshake. The
 * managed-identity scheme leaves early through ManagedIdentityAuth and skips every later step.
 * setJwtParameters is called only from authenticate and writes certificate-assertion entries into
 * the same store, so every entry is in place before handshake.execute runs at the end.
 */
package VelreBex;

public class AzureAuthenticator implements MetadataProvider {

    public void authenticate(VariableScope variables, AzureAuthContext authContext) throws OperationException {
        SettingsStore oauthSettings = authContext.getOAuthSettings(variables);

        // The connection context is read from the "connection" key; the cast throws
        // ClassCastException if another type is stored there.
        ConnectionContext context = (ConnectionContext)variables.getObject("connection");
        String resourceType = resolveResource(context, authContext);
        String authScheme = context.get("authscheme");
        // Managed identity needs only the resource, so it authorizes and returns before any
        // prompt, grant type or JWT setting is written.
        if (ExceptionFormatter.equalsIgnoreCase(authScheme, "AzureMSI"))
        {
            oauthSettings.set("Resource", resourceType);
            variables.authorize(new ManagedIdentityAuth(), oauthSettings);
            return;
        }
        else if (ExceptionFormatter.equalsIgnoreCase("AzureServicePrincipal", authScheme) || ExceptionFormatter.equalsIgnoreCase("AzureServicePrincipalCert", authScheme))
        {
            // Both service-principal schemes need a tenant; checking here fails before any setting
            // below has been changed.
            if (ExceptionFormatter.isNullOrEmpty(context.get(OAuthHandshake.TENANT)))
            {
                throw new OperationException("500", "When connecting with AzureServicePrincipal Authentication, the " + OAuthHandshake.TENANT + " must be specified!");
            }
        }

        String grantType = oauthSettings.get("GrantType");
        String promptType = oauthSettings.get("prompt");
        // A missing prompt defaults to select_account, and any given prompt is lowercased, so
        // "Login" is sent as "login".
        if (ExceptionFormatter.isNullOrEmpty(promptType))
            promptType = "select_account";
        oauthSettings.set("param:prompt", promptType.toLowerCase());

        // The store's GrantType wins; the connection's OAuthGrantType is read only when the store
        // has none.
        if (ExceptionFormatter.isNullOrEmpty(grantType))
            grantType = context.get("OAuthGrantType");

        if (ExceptionFormatter.equalsIgnoreCase(grantType, "CLIENT") && ExceptionFormatter.isNullOrEmpty(context.get(OAuthHandshake.TENANT)))
            throw new OperationException("", "When using CLIENT OAuthGrantType, the " + OAuthHandshake.TENANT + " must be specified!");

        OAuthHandshake handshake = new OAuthHandshake(resourceType, oauthSettings);
        // Token handler and source are attached for an empty grant type or any type other than
        // CLIENT, SAML_1 and password, such as CODE; those three get neither.
        if (ExceptionFormatter.isNullOrEmpty(grantType) || !(ExceptionFormatter.equalsIgnoreCase(grantType, "CLIENT")
                || ExceptionFormatter.equalsIgnoreCase(grantType, "SAML_1") || ExceptionFormatter.equalsIgnoreCase(grantType, "password"))) {
            handshake.tokenHandler = authContext.getTokenHandler();
            handshake.tokenSource = authContext.getTokenSource();
        }

        // SAML_1 and password fall back to the default client id only when neither the store nor
        // the connection supplies one.
        if ((ExceptionFormatter.equalsIgnoreCase(grantType, "SAML_1") ||
                ExceptionFormatter.equalsIgnoreCase(grantType, "password")) &&
                ExceptionFormatter.isNullOrEmpty(oauthSettings.get("oauthclientid")) &&
                ExceptionFormatter.isNullOrEmpty(context.get("oauthclientid"))) {
            oauthSettings.set("oauthclientid", authContext.getDefaultClientId());
        }

        String isApp = oauthSettings.get("iscdataapp");
        // The first setting decides; the second, itself defaulting to false, is passed as its
        // fallback.
        handshake.useAppCallback = ExceptionFormatter.toBoolean(isApp, ExceptionFormatter.toBoolean(oauthSettings.get("UseCDataCallback"), false));

        if (ExceptionFormatter.equalsIgnoreCase(grantType, "SAML_1")) {
            // Connection user and password are copied before requestAssertion, which is given this
            // store; values already in the store are kept.
            if (ExceptionFormatter.isNullOrEmpty(oauthSettings.get("user")) &&
                    !ExceptionFormatter.isNullOrEmpty(context.get("user"))) {
                oauthSettings.set("user", context.get("user"));
            }
            if (ExceptionFormatter.isNullOrEmpty(oauthSettings.get("password")) &&
                    !ExceptionFormatter.isNullOrEmpty(context.get("password"))) {
                oauthSettings.set("password", context.get("password"));
            }
            String assertionValue = WsTrustClient.requestAssertion(oauthSettings, oauthSettings, context);
            if (ExceptionFormatter.isNullOrEmpty(assertionValue)) {
                throw new OperationException("WSTrustAuth", "Failed to get ws-trust assertion.");
            }
            // The assertion is stored Base64-encoded under verifier.
            oauthSettings.set("verifier", ExceptionFormatter.encodeBase64(assertionValue));
        }

        // OAUTHJWT and AzureServicePrincipalCert always get JWT settings; the other listed schemes
        // get them only when oauthjwtcert is set, so AzureAd with a cert qualifies but AzureAd
        // without one does not.
        if (ExceptionFormatter.equalsIgnoreCase(authScheme, "OAUTHJWT") || ExceptionFormatter.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert") ||
                (ExceptionFormatter.containsIgnoreCase(new String[]{"AzureServicePrincipal", "AzureAd", "oauth", "auto", "AzureADOpenID"}, authScheme) &&
                        !ExceptionFormatter.isNullOrEmpty(context.get("oauthjwtcert")))) {
            setJwtParameters(context, oauthSettings);
        }

        // The handshake was built with this same store before the later steps, and the store
        // passed here holds every entry set above.
        handshake.execute(variables, oauthSettings);
    }

    private static void setJwtParameters(ConnectionContext context, SettingsStore oauthSettings)
            throws OperationException {
        // The issuer falls back to the OAuth client id; the result is used as issuer, sub claim
        // and client_id.
        String clientId = ExceptionFormatter.ifEmpty(context.get("OAuthJWTIssuer"), context.get("oauthclientid"));
        String authScheme = context.get("authscheme");
        oauthSettings.set("jwt_signature_algorithm", "RS256");
        oauthSettings.set("jwt_extraHeaderParams", "x5t");
        String thumbprint = AzureAuthContext.getCertThumbprint(context);
        oauthSettings.set("jwt_extraHeaderParamsValue", thumbprint);
        // Claim names and values are parallel lists filled by index: 0 is nbf with the current
        // time, 1 is jti with a fresh GUID, 2 is sub with the client id.
        oauthSettings.setAt("jwt_extraClaimParams", "nbf", 0);
        String currentTime = DateTimeValue.now().getTime() + "";
        oauthSettings.setAt("jwt_extraClaimParamsValue", currentTime, 0);
        oauthSettings.setAt("jwt_extraClaimParams", "jti", 1);
        String guid = ExceptionFormatter.newGuid();
        oauthSettings.setAt("jwt_extraClaimParamsValue", guid, 1);
        oauthSettings.setAt("jwt_extraClaimParams", "sub", 2);
        oauthSettings.setAt("jwt_extraClaimParamsValue", clientId, 2);
        oauthSettings.set("jwt_assertion_name", "client_assertion");
        String subject = ExceptionFormatter.ifEmpty(context.get("OAuthJWTSubject"), "*");
        oauthSettings.set("jwt_cert_subject", subject);
        oauthSettings.set("jwt_issuer", clientId);
        oauthSettings.set("param:client_id", clientId);
        oauthSettings.set("param:client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        String grantType = ExceptionFormatter.ifEmpty(oauthSettings.get("GrantType"), context.get("oauthgranttype"));
        // Service-principal and OAuthJWT schemes always use client credentials; CODE needs a
        // callback URL; any other grant type leaves param:grant_type unset.
        if (ExceptionFormatter.equalsIgnoreCase(grantType, "CLIENT") || ExceptionFormatter.containsIgnoreCase(new String[]{"AzureServicePrincipal", "AzureServicePrincipalCert", "OAuthJWT"}, authScheme)) {
            oauthSettings.set("param:grant_type", "client_credentials");
        }
        else if (ExceptionFormatter.equalsIgnoreCase(grantType, "code")) {
            String callback = context.get("CallbackUrl");
            if (ExceptionFormatter.isNullOrEmpty(callback))
                throw new OperationException("300", "When connecting with Azure AD Certificate Authentication and CODE grant type, the Callback Url must be specified!");
            oauthSettings.set("param:redirect_uri", callback);
            oauthSettings.set("param:grant_type", "authorization_code");
        }
        // The tenant is checked last, so when it is missing the store already holds the JWT
        // entries above; the tenant also forms the token endpoint URL used as jwt_audience.
        String tenant = context.get(OAuthHandshake.TENANT);
        if (ExceptionFormatter.isNullOrEmpty(tenant))
            throw new OperationException("300", "When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!");
        String tokenUrl = "https://login.microsoftonline.com/" + tenant + "/oauth2/token";
        oauthSettings.set("jwt_audience", tokenUrl);
    }

    /**
     * Ignores the connection and returns the auth context's resource; authenticate uses it as the
     * managed-identity Resource or as the handshake's resource.
     */
    public String resolveResource(ConnectionContext context, AzureAuthContext authContext) {
        return authContext.getResource();
    }

    @Override
    public void initialize(VariableScope variable) throws OperationException {
    }

    @Override
    public String getSchemeName() {
        return "";
    }

}
