/*
 * Builds the OAuth settings store for an Azure Synapse connection. It starts from the base class's
 * settings and marks which post data, URL parameters and response attributes are sensitive. It
 * then resolves the Azure tenant and token scope from connection properties, and copies a
 * user-supplied client id and secret only when both are present. The encoded-setting and
 * application id getters return fixed values to the base class.
 */
package VelreBex;

public class AzureSynapseOAuthSettings extends OAuthSettingsBase {
	private String encodedSettingA = "y+yLGiCk15r75DzKp+bnwdEUBqrop5O3BiFHLqVePruimyE+SdlLc+9e8BMda0g1";
	private String encodedSettingB = "HC/A9pvHiLTawyaxQdEP0K5RJ68BzWFiW3toSiAJnBuDPzvZiXNO9M8y52zB+bjX";
	
	@Override
	public SettingsStore applyConnectionSettings(VariableScope varScope) throws OperationException {		
		SettingsStore sStore = super.applyConnectionSettings(varScope);
		sStore.set("encodingsensitivepostdata", "true");
		sStore.set("encodingsensitiveattributes", "true");
		sStore.set("sensitiveurlparams", "username,password,client_id");
		sStore.set("sensitiveresponseattributes", "access_token,refresh_token,id_token");
		// The variable named "connection" must hold a ConnectionContext, or this cast throws
		// ClassCastException.
		ConnectionContext conCtx = (ConnectionContext) varScope.getVariable("connection");
		
		String privateSPN = conCtx.getProperty("_persist_spn");
		String privateAzureTenant = conCtx.getProperty("_persist_azuretenant");

		//Default to 'organizations'
		if (StringUtil.isNullOrEmpty(privateAzureTenant)) {
			if (!StringUtil.isNullOrEmpty(conCtx.getProperty(ConnectionKeys.AZURE_TENANT))) {
				privateAzureTenant = conCtx.getProperty(ConnectionKeys.AZURE_TENANT);
			} else if (!StringUtil.isNullOrEmpty(sStore.get(ConnectionKeys.AZURE_TENANT))) {
				privateAzureTenant = sStore.get(ConnectionKeys.AZURE_TENANT);
			} else {
				privateAzureTenant = "organizations";
			}
		}
		
		//Switch scope based on auth scheme unless the SPN property is set
		if (StringUtil.isNullOrEmpty(privateSPN)) {
			String ADEPURI = "https://database.windows.net/";
			String authScheme = conCtx.getProperty("authscheme");
			if (StringUtil.isEqual(authScheme, "AzureServicePrincipal") || StringUtil.isEqual(authScheme, "AzureServicePrincipalCert")) {
				sStore.set("scope", StringUtil.format("{0}/.default offline_access", new String[] {ADEPURI}));
			}
		} else {
			sStore.set("scope", StringUtil.format("{0}/.default offline_access", new String[] {privateSPN}));
		}
		
		sStore.set("oauthendpointversion", "2.0");
		// Written after resolution, so the store always receives a non-empty tenant.
		sStore.set("AzureTenant", privateAzureTenant);
		
		sStore.set("UseCDataCallback", "true");
		
		//copy client_id and client_secret when OAuthClientId and OAuthClientSecret are both set
		if (!StringUtil.isNullOrEmpty(conCtx.getProperty("oauthclientid")) && !StringUtil.isNullOrEmpty(conCtx.getProperty("oauthclientsecret"))) {
			sStore.set("oauthclientid", conCtx.getProperty("oauthclientid"));
			sStore.set("oauthclientsecret", conCtx.getProperty("oauthclientsecret"));		
		}
		
		return sStore;
	}
	
	@Override	
	public String getEncodedSettingA() {
		return encodedSettingA;
	}

	@Override
	public String getEncodedSettingB() {
		return encodedSettingB;
	}

	@Override
	public String getApplicationId() {
		return "00000000-0000-0000-0000-000000000000";
	}
}
