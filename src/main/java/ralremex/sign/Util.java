/*
 * Swing helpers for a certificate picker: a one-cell message table, classpath image loading, and a
 * keystore scan that turns key entries into table rows. getTableEntries walks the keystore aliases
 * and keeps key entries that have an X.509 certificate. It filters them by validity, issuer name
 * and key usage, then returns the rows with the matching aliases. Rows and aliases are added
 * together, so alias n belongs to table row n.
 */
package ralremex.sign;

import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.codec.binary.Hex;

public class Util {

    /**
     * Builds a model with one column headed messageTitle and a single row holding message.
     */
    public static TableModel getMessageDefaultTableModel(String messageTitle, String message) {
        return new DefaultTableModel(new String[][]{{message}}, new String[]{messageTitle});
    }

    public static ImageIcon getImageIcon(String filename, String description) {
        // Looks the file up on the class path through this class's loader; a missing resource is
        // reported on stderr and yields null rather than an exception.
        URL resource = Util.class.getClassLoader().getResource(filename);
        if (resource == null) {
            System.err.println("Util getImage : resource not found:" + filename);
            return null;
        } else {
            return new ImageIcon(resource, description);
        }
    }

    /**
     *
     * @param keystore -Keystore to parse
     * @param enableExpiryCheck --Pass true to enable else Pass false
     * @param regexFilterIssuerName - Pass null for all issuer certificates -Pass filter regex and only certificates with matching filter  will be listed
     *@param certificateType --Key Usage --Pass EN for only Encryption --Pass DS for only Digital Signature --Pass EN&DS for both -Pass null for all
     *
     * @return the table model of the listed certificates and their aliases
     *
     * @throws KeyStoreException
     * @throws ParseException
     */
    public static TableEntriesBean getTableEntries(KeyStore keystore, boolean enableExpiryCheck,
            String regexFilterIssuerName, String certificateType) throws KeyStoreException, ParseException {

        List<String> aliasesList = null;
        Enumeration<String> aliases = keystore.aliases();
        // Cells are read-only, so the table only serves for choosing a row.
        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        List<String> columnNames = new ArrayList<>();
        columnNames.add("Common Name");
        columnNames.add("Issuer Name");
        columnNames.add("Serial No");
        columnNames.add("Expiry Date");

        for (String string : columnNames) {
            tableModel.addColumn(string);
        }

        if (aliases != null) {
            if (null == aliasesList) {
                aliasesList = new ArrayList<String>();
            }
            for (int i = 0; aliases.hasMoreElements(); i++) {
                String alias = aliases.nextElement();
                // Only key entries are listed; trusted-certificate entries are passed over, and a
                // key entry with no certificate is skipped.
                if (keystore.isKeyEntry(alias)) {

                    X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
                    if (certificate == null) {
                        continue;
                    }
                    List<String> certificateVector = new ArrayList<String>();

                    String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
                    certificateVector.add(subjectCN);
                    String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
                    certificateVector.add(issuerCN);
                    // The serial is the hex of BigInteger's two's-complement bytes, so it may
                    // start with 00: serial 255 shows as 00ff.
                    certificateVector.add(Hex.encodeHexString(certificate.getSerialNumber().toByteArray()));
                    String expirydate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
                    certificateVector.add(expirydate);

                    System.out.println(regexFilterIssuerName+"--"+issuerCN);
                    try {

                        // With the check on, checkValidity throws for a certificate outside its
                        // validity period. The catches below then print a note and leave the alias
                        // out.
                        if (enableExpiryCheck) {
                            certificate.checkValidity(new Date());
                        }
                        // String.matches needs the whole issuer CN to match: a filter such as Test
                        // CA admits only that exact name, while .*CA.* admits any CN containing
                        // CA.
                        if (regexFilterIssuerName == null || issuerCN.matches(regexFilterIssuerName)) {
                            boolean keyUsage[] = null;

                            // key usage bits: 0 digital signature, 1 content commitment, 2 key encipherment, 3 data encipherment
                            if (certificateType != null && certificateType.equals("EN")) {
                                // getKeyUsage returns null when the certificate has no key usage
                                // extension. The resulting NullPointerException is caught by the
                                // last catch, so such certificates are left out under EN, DS and
                                // EN&DS. They are still listed for any other certificateType.
                                keyUsage = certificate.getKeyUsage();
                                // EN keeps certificates allowed for key or data encipherment.
                                if (keyUsage[2]
                                        || keyUsage[3]) {
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            } else if (certificateType != null && certificateType.equals("DS")) {
                                keyUsage = certificate.getKeyUsage();
                                if (keyUsage[0]
                                        || keyUsage[1]) {
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            } else if (certificateType != null && certificateType.equals("EN&DS")) {
                                keyUsage = certificate.getKeyUsage();
                                // EN&DS needs an encipherment bit and a signature bit together, so
                                // a certificate with only bit 0 set is left out.
                                if ((keyUsage[2]
                                        || keyUsage[3])
                                        && (keyUsage[0]
                                        || keyUsage[1])) {
                                    aliasesList.add(alias);
                                    tableModel.addRow(certificateVector.toArray());
                                }
                            } else {
                                // A null or unrecognised certificateType applies no key usage
                                // filter.
                                aliasesList.add(alias);
                                tableModel.addRow(certificateVector.toArray());
                            }

                        }
                    } catch (CertificateExpiredException ex) {
                        System.out.println("Certificate Expired :: alias is " + alias);
                    } catch (CertificateNotYetValidException ex) {
                        System.out.println("Certificate is not yet valid :: alias is " + alias);
                    } catch (Exception ex) {
                        System.out.println("Final Exception:: " + ex);
                    }

                }
            }
        }
        TableEntriesBean tableEntries = new TableEntriesBean();
        int rowCount = 0;
        int minVisibleRows = 6;
        // Short tables are padded with blank rows up to six; with 2 matches, 4 all-null rows are
        // added. The aliases list is not padded, so only rows below its size map to an alias.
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
