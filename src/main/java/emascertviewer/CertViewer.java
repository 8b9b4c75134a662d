/*
 * Shows a modal dialog with a read-only two-column table of one certificate's version, serial,
 * signature algorithm, names, validity, key algorithm, key usage and thumbprint.
 */
package emascertviewer;

import java.awt.Frame;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import ralremex.sign.Websigner;

/**
 * A dialog listing the fields of one certificate.
 */
public class CertViewer extends JDialog {

    public CertViewer(Frame owner, X509Certificate certificate) {
        // Modal, so once the caller calls setVisible(true), input to the owner is blocked until
        // the dialog closes.
        super(owner, "Certificate", true);
        // Dates use the default locale's date-time format.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // The "Public key" row shows only the key's algorithm name, such as "RSA", and the serial
        // is lowercase hex.
        String[][] fields = {
            {"Version", "V" + certificate.getVersion()},
            {"Serial number", certificate.getSerialNumber().toString(16)},
            {"Signature algorithm", certificate.getSigAlgName()},
            {"Issuer", certificate.getIssuerX500Principal().getName()},
            {"Valid from", dateFormat.format(certificate.getNotBefore())},
            {"Valid to", dateFormat.format(certificate.getNotAfter())},
            {"Subject", certificate.getSubjectX500Principal().getName()},
            {"Public key", certificate.getPublicKey().getAlgorithm()},
            {"Key usage", Websigner.getKeyusage(certificate.getKeyUsage())},
            {"Thumbprint", Websigner.getThumbPrint(certificate)}};
        JTable table = new JTable(fields, new String[]{"Field", "Value"});
        // Disabling the table blocks both editing and selection.
        table.setEnabled(false);
        getContentPane().add(new JScrollPane(table));
        setSize(520, 260);
        // Centers over the owner, or on the screen when the owner is null; showing the dialog is
        // left to the caller.
        setLocationRelativeTo(owner);
    }
}
