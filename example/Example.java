/*
 * Prints a summary of the loaded WAYF configuration: general settings, the HPD endpoint, the
 * signer, the active client ids and attributes to be added, then one block per foreign identity
 * provider. Provider certificates come from the providers' own documents, which are fetched when
 * first asked for. A document that cannot be fetched therefore ends the run with an exception,
 * since nothing here catches it.
 */
import com.lanbelor.wayfconfiguration.ConfiguredIDPContainer;
import com.lanbelor.wayfconfiguration.IDPTypes;
import com.lanbelor.wayfconfiguration.cs.WAYFCSConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.SignerConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFCSConfigurationInterface;

/**
 * Loads configuration "wayf" from the directory that system property cs.dir names and prints it.
 * The providers' documents must be served first (see README.md).
 */
public class Example {

	public static void main(String[] args) {
		WAYFCSConfigurationInterface cfg = WAYFCSConfiguration.getInstance().getConfiguration();
		System.out.println("WAYF service:          " + cfg.getAddressOfTheWayfService());
		System.out.println("token issuer:          " + cfg.getTokenIssuerName());
		System.out.println("access token expiry:   " + cfg.getAccessTokenExpiryTime());
		System.out.println("access token:          " + cfg.isAccessToken());
		System.out.println("persisting events:     " + cfg.isPersisting() + ", at most " + cfg.getMaxNumOfPersistedEvent());
		System.out.println("HTML templates:        " + cfg.htmlTemplatePath());
		// Every link of this chain is dereferenced without a check, so the configuration must hold
		// a data source section with an HPD endpoint.
		System.out.println("HPD endpoint:          " + cfg.getDataSourceConfiguration().getHPDConfiguration().getHpdEndpoint().url());
		SignerConfiguration signer = cfg.getSignerConfiguration();
		System.out.println("signature method:      " + signer.getSignatureMethod());
		System.out.println("signing certificate:   " + signer.getSigningCertificate().getSubjectX500Principal());
		System.out.println("trusted certificates:  " + signer.getTrustedCertificates().size());
		// Lists only the active ClientId children of the ClientIds element; inactive entries are
		// left out.
		cfg.getClientIds().getClientIds().forEach(c -> System.out.println("client id:             " + c.getName() + " -> " + c.getRedirectUri()));
		cfg.getAttributesToBeAdded().getAttributesToBeAdded().forEach(a -> System.out.println("attribute to be added: " + a.getName() + " from " + a.getSource()));
		for (ConfiguredIDPContainer idp : cfg.getForeignIdPMap().values()) {
			System.out.println("provider " + idp.getValue() + " (" + idp.getType() + "), attributes " + idp.getAttributesToBeReadFromTheReceivedToken().keySet());
			// The first certificate request of a container fetches its provider's metadata or
			// discovery document.
			System.out.println("  certificate:  " + idp.getCertificate().getSubjectX500Principal());
			if (idp.getType() == IDPTypes.SAML2) {
				// For SAML2 the logout endpoint is either configured or taken from the metadata
				// already fetched for the certificate, so this line makes no second request.
				System.out.println("  SLO endpoint: " + idp.getSamlSLOendpoint());
			}
		}
	}
}
