/*
 * Decodes a Base64 PKCS#7 signed-data blob and parses it with the JDK-internal PKCS7 class. It
 * prints the serial number of the first embedded certificate and the encapsulated content as text.
 * Any failure along the way is printed as a stack trace and the program ends normally.
 */
package snippet;

import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

import sun.security.pkcs.PKCS7;

public class GetTBSdata {

	public static void main(String[] args) {

		try {
			System.out.println("Process started");

				// The Base64 text of a DER-encoded PKCS#7 structure is the only input. The program
				// takes no arguments.
				String data = "MIIIcwYJKoZIhvcNAQcCoIIIZDCCCGACAQExDTALBglghkgBZQMEAgEwHgYJKoZIhvcNAQcBoBEED2VNdWRocmEgTGltaXRlZKCCBfowggX2MIIE4KADAgECAgQA+HJZMAsGCSqGSIb3DQEBCzCBkDELMAkGA1UEBhMCSU4xKjAoBgNVBAoTIWVNdWRocmEgQ29uc3VtZXIgU2VydmljZXMgTGltaXRlZDEdMBsGA1UECxMUQ2VydGlmeWluZyBBdXRob3JpdHkxNjA0BgNVBAMTLWUtTXVkaHJhIFN1YiBDQSBmb3IgQ2xhc3MgMyBPcmdhbmlzYXRpb24gMjAxNDAeFw0xOTAxMzEwOTMwMDlaFw0yMjAxMzAwOTMwMDlaMIHaMQswCQYDVQQGEwJJTjEYMBYGA1UEChMPZU11ZGhyYSBMaW1pdGVkMR0wGwYDVQQLExRDZXJ0aWZ5aW5nIEF1dGhvcml0eTEPMA0GA1UEERMGNTYwMTAzMRIwEAYDVQQIEwlLYXJuYXRha2ExSTBHBgNVBAUTQDgxZDdjYzY5ZDU3YThlOGVjZmY4NzA0ZjEzYTFhNDY1MDI2MGYzZWM0YWEyNWQwMzU1NmU0NzNiNGUwMzMzM2QxIjAgBgNVBAMTGUNsYXNzIDMgT3JnYW5pemF0aW9uIHRlc3QwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDTENGl3zjxhA7A/UGmw2+e0IyTYMSYd51fkouCD1yZ/cP67QPya0r5SyCo+EBk8D029w2qDewsL2Vfg59IL5qNkmSv0BdnnM+RgzA4vE3QDi2bQNYsR3i+qAfwmdmprX245d4hAWOJ0mxP19Uo+tgY5IMWsfhYrkdbca9YlW9kH32zcN9vB2mbW0xc3/5YhkZYPcy0NZQFIhAAFubV/C30gTgqEujvwvFP1P2zU+2x8Oh1LmpLsnyoLC9N+Qa1Df1EZtCOXLDE6frgHGuY92FqFuFvZ7GxFSnRW2F7GbDLaqSeTTJXFIB3fHH9xQaKAi7PY7NpJ2UA9GcdVGELjNOFAgMBAAGjggIOMIICCjATBgNVHSMEDDAKgAhM0b0qEUgE0zAdBgNVHQ4EFgQUyvJp91n9sw4ZlQ6b4MrGyBzbFjAwDAYDVR0TAQH/BAIwADAOBgNVHQ8BAf8EBAMCBsAwHwYDVR0RBBgwFoEUdGVzdGRzY0BlLW11ZGhyYS5jb20wQAYDVR0lBDkwNwYIKwYBBQUHAwQGCisGAQQBgjcKAwwGCSqGSIb3LwEBBQYKKwYBBAGCNxQCAgYIKwYBBQUHAwIwgYwGA1UdIASBhDCBgTAtBgZggmRkAgMwIzAhBggrBgEFBQcCAjAVGhNDbGFzcyAzIENlcnRpZmljYXRlMFAGB2CCZGQBCAIwRTBDBggrBgEFBQcCARY3aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jcHMvZS1NdWRocmFfQ1BTLnBkZjB7BggrBgEFBQcBAQRvMG0wJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmUtbXVkaHJhLmNvbTBFBggrBgEFBQcwAoY5aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jYWNlcnRzL0MzT1NDQTIwMTQuY3J0MEcGA1UdHwRAMD4wPKA6oDiGNmh0dHA6Ly93d3cuZS1tdWRocmEuY29tL3JlcG9zaXRvcnkvY3Jscy9DM09TQ0EyMDE0LmNybDALBgkqhkiG9w0BAQsDggEBALCRpRCJx0+9tWjBhM0pCDZ7+NIPlCKC+3HDLrFOluWy+t/4TrPmGgprCwi/gfIrKAbFvS82RqErUQ2Y7c9osUPplsAmpzAILRc1fZfSM+JdLX3MdPkePolbVBTBOXzLEsX/JNVxajLu/A4qAvIKjFncxuVyzsMDRtvRnDGo5Iei+mXQoNDBhLxZkq0VHZvt9x8oZclPa2LcU/o0N5HVOsd+IEvBSq4uK/ZfO2NyEmg+Rk9dzWaMX7Vjc7h5EfShwQXfD6r+UrLj1r0CQJKCvXr94bkOuhwyUABZ4S1eGPCSe484tKKD0yBfBsy6kZ4cUusbCYHZmleQ+OLhSlfuXk8xggIsMIICKAIBATCBmTCBkDELMAkGA1UEBhMCSU4xKjAoBgNVBAoTIWVNdWRocmEgQ29uc3VtZXIgU2VydmljZXMgTGltaXRlZDEdMBsGA1UECxMUQ2VydGlmeWluZyBBdXRob3JpdHkxNjA0BgNVBAMTLWUtTXVkaHJhIFN1YiBDQSBmb3IgQ2xhc3MgMyBPcmdhbmlzYXRpb24gMjAxNAIEAPhyWTALBglghkgBZQMEAgGgaTAYBgkqhkiG9w0BCQMxCwYJKoZIhvcNAQcBMBwGCSqGSIb3DQEJBTEPFw0yMDA4MDUwNDQ5MDNaMC8GCSqGSIb3DQEJBDEiBCB6/gA9LI3df4Q+JsHdkN/QM1VwTkrDRI9+IcrUVC8weTALBgkqhkiG9w0BAQEEggEAmgBGPts1yFpPGSb6jTXZkRVV6a3rjVtCeCp+yypj6814GFduK5VL2aUvO4DwTgJ4tRF0A5Am79KplzksZVdoCmQd3v6bpljR6S8lCO2YySbJPQ+cTqIDdS4CmvqW6R4K8K64UI/+jXNVFCQc9l+7QXXvJVptgDyKigtYTwBQuJb/KN0ohSyDn58yxl0OlI6OFmKAfdCi6W9msqFUl/Cyy9mObfWp4qCJtpxe3syFEpdLlqAzcHaOnPYLyvBCCicQK0k1j9iN+5ep+kye5hoZklmtlWfZguXX7/0UcCXkYn8Fos/RSvxc0bRmAMEq1FsUf8BZV5cv8k5vRvQNCwtJcA==";
			// Commons Codec decodes the Base64 into the raw DER bytes that the PKCS7 constructor
			// needs.
			byte[] decdata = Base64.decodeBase64(data);
			// The constructor parses the whole structure at once. Malformed bytes throw here and
			// are handled by the catch below.
			PKCS7 pkcs = new PKCS7(decdata);
			X509Certificate[] certificates = pkcs.getCertificates();
			// Reading index 0 assumes the structure carries at least one certificate. The serial
			// is printed as a decimal BigInteger, unlike the hexadecimal form the table code uses.
			System.out.println(certificates[0].getSerialNumber());
			// The content bytes are turned into a String with the platform default charset, so
			// non-ASCII content may print differently on other systems.
			String dataa = new String(pkcs.getContentInfo().getData());
			System.out.println(dataa);

		} catch (Exception ex) {
			// All exceptions are caught here, so a bad input prints a stack trace and main still
			// returns normally.
			ex.printStackTrace();
		}

	}

}
