/*
 * Lists the private-key entries of a key store as a read-only Swing table model and returns it
 * with the matching aliases in a TableEntriesBean. Each certificate can be dropped for expiry, for
 * an issuer name that matches a regex, or for key-usage bits. getTableEntries calls
 * getCertificateClass for each certificate, which reads the first certificate policy or falls back
 * to the issuer common name. The other static helpers build a one-cell message table and load
 * icons from the classpath.
 */
package emas.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;

import ralremex.sign.TableEntriesBean;
import ralremex.sign.X500Parser;

public class Util extends JDialog {

	private static Object certClass;

	/**
	 * Builds a one-row, one-column model whose header is the title and whose only cell is the
	 * message.
	 */
	public static TableModel getMessageDefaultTableModel(String messageTitle, String message) {
		return new DefaultTableModel(new String[][] { { message } }, new String[] { messageTitle });
	}

	public static ImageIcon getImageIcon(String filename, String description) {

		// Looking the name up through the class loader makes it relative to the classpath root, so
		// it takes no leading slash.
		URL resource = Util.class.getClassLoader().getResource(filename);

		if (resource == null) {
			System.err.println("Util getImage : resource not found:" + filename);
			// A missing resource is logged and yields null rather than an exception, so callers
			// must check for null.
			return null;
		}

		return new ImageIcon(resource, description);
	}

	/**
	 * The class of a certificate: the last digit of its first policy id or, when it has no policies
	 * extension, the class that the issuer's common name names (3 when it names none).
	 */
	public static String getCertificateClass(X509Certificate certificate) {
		String certificateClass = null;
		String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
		// from here class will be decided
		byte[] extvalue = certificate.getExtensionValue(X509Extensions.CertificatePolicies.getId());
		try {
			
			if (extvalue != null) {
				try {

					// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so it
					// is parsed twice: first to unwrap the octets, then to read the policies
					// SEQUENCE inside them.
					DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject());
					ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
					int pos = 0;

					if (seq.size() < pos + 1) {
						System.out.println("NULL AGAIN");

					}
					// When the sequence is empty, getObjectAt(0) throws, the outer catch logs it,
					// and the method returns null.
					PolicyInformation pol = PolicyInformation.getInstance(seq.getObjectAt(pos));
					String id = pol.getPolicyIdentifier().getId();
					System.out.println("Certifcate policy id::" + id);
					// the last character of the policy id gives the class
					String tempChar = id.substring(id.length() - 1, id.length());
					// For example, a policy id of 1.2.3 ends in "3" and gives class "3". Any other
					// final digit leaves the class null.
					if (tempChar.equals("1")) {
						certificateClass = "1";
					} else if (tempChar.equals("2")) {
						certificateClass = "2";
					} else if (tempChar.equals("3")) {
						certificateClass = "3";
					}

				} catch (IOException e) {			
					// A parse failure here is only printed, so the method returns null instead of
					// falling back to the issuer name.
					e.printStackTrace();
				}

			} else {
				// class determined basis on issuer class
				// Checked from 3 down, since "Class III" also contains "Class II" and "Class I".
				if (issuerCN.contains("Class 3") || issuerCN.contains("Class III")) {
					certificateClass = "3";
				} else if (issuerCN.contains("Class 2") || issuerCN.contains("Class II")) {
					certificateClass = "2";
				} else if (issuerCN.contains("Class 1") || issuerCN.contains("Class I")) {
					certificateClass = "1";
				} else {
					certificateClass = "3";
				}
			}
		} catch (Exception ex) {
			System.out.println("Certificate does not have policy as well as issuer name has no class mentioed ::  " + ex);
		}
		return certificateClass;
	}

	/**
	 * Keeps only key entries whose certificate passes the checks below. The same alias is added to
	 * the alias list and a row to the model at the same point, so row n belongs to alias n for
	 * every filled row.
	 */
	public static TableEntriesBean getTableEntries(KeyStore keystore, boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType) throws KeyStoreException {

		List<String> aliasesList = null;
		Enumeration<String> aliases = keystore.aliases();
		DefaultTableModel tableModel = new DefaultTableModel() {

			// Every cell is read-only, so the table can only be used to pick a certificate.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Common Name");
		columnNames.add("Issuer Name");
		columnNames.add("Serial No");
		columnNames.add("Expiry Date");

		for (String columnName : columnNames) {
			tableModel.addColumn(columnName);
		}
		String certificateClass = null;
		if (aliases != null) {
			if (aliasesList == null)
				aliasesList = new ArrayList<String>();
			int i = 0;
			while (aliases.hasMoreElements()) {

				String alias = aliases.nextElement();
				if (keystore.isKeyEntry(alias)) {

					X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
					if (certificate != null) {
						List<String> certificateVector = new ArrayList<String>();
						String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
						certificateVector.add(subjectCN);
						String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
						certificateVector.add(issuerCN);
						// The serial number is shown in hexadecimal, so serial 255 appears as
						// "ff".
						certificateVector.add(certificate.getSerialNumber().toString(16));
						String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
						certificateVector.add(expiryDate);

						certificateClass = getCertificateClass(certificate);
						try {
							if (enableExpiryCheck) {
								// checkValidity throws when the certificate has expired or is not
								// yet valid. The catches below log this and leave the alias out.
								certificate.checkValidity(new Date()); // Date must be valid currently
							}

							if (regexFilterIssuerName != null) {
								// An issuer common name that matches the whole regex excludes the
								// certificate. It does not select it.
								if (issuerCN.matches(regexFilterIssuerName))
									continue;
							}
							boolean[] keyUsage = null;
							if (certificateType != null && certificateType.equals("EN")) {
								// getKeyUsage returns null when the certificate has no key-usage
								// extension. Indexing it then throws, the catch below logs it, and
								// the alias is left out.
								keyUsage = certificate.getKeyUsage();
								try {

									// Indexes 2 and 3 are the keyEncipherment and dataEncipherment
									// bits of the X.509 key-usage list.
									if (keyUsage[2] || keyUsage[3]) {
										aliasesList.add(alias);
										tableModel.addRow(certificateVector.toArray());
									}
								} catch (Exception e) {
									e.printStackTrace();
									String s = e.getMessage();
									System.out.println("This is an invalid certificate is :" + s);
								}

							} else if (certificateType != null && certificateType.equals("DS")) {
								keyUsage = certificate.getKeyUsage();
								try {

									// Indexes 0 and 1 are the digitalSignature and nonRepudiation
									// bits.
									if (keyUsage[0] || keyUsage[1]) {

										aliasesList.add(alias);
										tableModel.addRow(certificateVector.toArray());
									}
								} catch (Exception e) {
									e.printStackTrace();
									String s = e.getMessage();
									System.out.println("This is an invalid certificate is :" + s);

								}

							} else if (certificateType != null && certificateType.equalsIgnoreCase("ALL")) {

								if (certificateClass != null && !certificateClass.equals("0")) {
									if (certificateClass.matches(certificateClass)) {
										aliasesList.add(alias);
										tableModel.addRow(certificateVector.toArray());

									}
								} else {
									// A certificate whose class could not be found, or is "0", is
									// still listed.
									aliasesList.add(alias);
									tableModel.addRow(certificateVector.toArray());
								}
							}
							else {
								// A null or unrecognised type applies no key-usage filter, so
								// every entry that passed the earlier checks is listed.
								aliasesList.add(alias);
								tableModel.addRow(certificateVector.toArray());

							}

						} catch (CertificateExpiredException ex) {

							System.out.println("Certificate Expired :: alias is " + alias);
						} catch (CertificateNotYetValidException ex) {
							System.out.println("Certificate is not yet valid :: alias is " + alias);
						} catch (Exception ex) {
							System.out.println("Certificate is not a valid certificate:: alias name is " + alias);
						}
						i++;
					}
				}
			}
		}
		TableEntriesBean tableEntries = new TableEntriesBean();
		int rowCount = 0;
		int minVisibleRows = 6;
		// Pads the model to at least six rows so the table keeps a fixed visible height. For
		// example, 2 matches get 4 blank rows, each sized to the column count. The blank rows have
		// no alias.
		if ((rowCount = tableModel.getRowCount()) < minVisibleRows) {

			for (int i = rowCount; i < minVisibleRows; i++) {
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}

		tableEntries.setTableModel(tableModel);
		tableEntries.setAliases(aliasesList);
		return tableEntries;
	}

}
