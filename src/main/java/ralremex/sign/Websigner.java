/*
 * Shows a modal Swing dialog that displays the content or PDF to be signed and lists signing
 * certificates from one platform store (WindowsStore, MACStore or LinuxStore, chosen by the
 * os.name property). When the user presses Sign, it builds a PDF signature with
 * PDFSignatureGenerator and writes the signature and certificate details into the
 * WebsignerResponse. The constructor copies the request fields, builds the components, fills
 * jTableWindows from the chosen store and then calls setVisible(true), which blocks because the
 * dialog is modal. The table row index is reused as an index into that store's getAliasesList(),
 * so the table model and the alias list must keep the same order. The response's final response is
 * set to "start" on open and later to "canceled" or "failed" by the close, cancel and error paths.
 */
package ralremex.sign;

import emascertviewer.CertViewer;

import ralremex.WebsignerPrivilegedAction;
import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x509.X509Name;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sun.security.x509.X500Name;

/**
 * This class provides the user interface to sign the PDF document. This class displays a dialog with content to sign and details of
 * certficates available in the store. User need to select a valid certificate & click sign to sign the data.
 *
 */
public class Websigner extends javax.swing.JDialog {

    /**
     * Starts as request.getTbs(). In file mode (action "1") it is replaced by the hex-encoded
     * bytes of the browsed PDF. Signing is refused while it is null or empty.
     */
    private String toBeSignedData;
    /**
     * Result of PDFSignatureGenerator.generator. A blank value or "ex" is treated as a failed
     * signing.
     */
    private String pkcs7Base64Encoded;
    private WebsignerRequest websignerRequest;
    private WebsignerResponse websignerResponse;
    /**
     * Only the store that matches osName is created; the other two store fields stay null.
     */
    private WindowsStore windowsStore;
    CertViewer certViewer = null;
    String kvatPDFFileName;
    String tinNumber = null;
    String panNumberDSC = null;
    String applicationNumber = null;
    String osName = null;
    String action = null;
    String reason = null;
    String location = null;
    String page;
    private LinuxStore linuxStore;
    private MACStore macStore;
    /**
     * Alias of the table row chosen on Sign, later passed to PDFSignatureGenerator.
     */
    String alias = null;
    /**
     * Entry fetched for alias on Sign. It must be non-null and isReady() before signing starts.
     */
    KeystoreEntry keystoreEntry = null;
    /**
     * Set to true by linux() when the password prompt is canceled or a retry is declined, so the
     * constructor does not show the dialog.
     */
    boolean statuscheck = false;
    /**
     * Passed unchanged to PDFSignatureGenerator together with page.
     */
    boolean paginationcheck = false;

    /**
     * Builds the dialog, loads the certificate table for the current platform and shows it.
     * Because the dialog is modal, this constructor returns only after a handler hides it, or
     * right away when store init fails, since those paths return before setVisible.
     */
    public Websigner(WebsignerRequest request, WebsignerResponse response) {
        setModal(true);
        setTitle("IREPSSigner");
        this.websignerRequest = request;
        this.websignerResponse = response;
        this.toBeSignedData = request.getTbs();

        this.kvatPDFFileName = request.getToBeDisplayed();

        this.action = request.getAction();
        this.reason = request.getReason();
        this.location =request.getLocation();
        this.page = request.getPageNo();
        this.paginationcheck = request.isEnablePaginationCheck();

        // The prefixes "Windows" and "Mac" select their own stores; every other value falls
        // through to the Linux path.
        osName = System.getProperty("os.name");

        System.out.println("osName---------->" + osName);
        System.out.println("Inside WebSigner pageno:" + page);

        // The look and feel is set before initComponents so the new components are created with
        // it; a failure is only logged.
        if (osName.startsWith("Windows")) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        initComponents();

        // The PDF path field and Browse button are hidden by default and shown again below only in
        // file mode.
        jTextFieldPDF.setVisible(false);
        jButtonPDF.setVisible(false);

        websignerResponse.setFinalresponse("start");

        String toBeDisplayed = request.getToBeDisplayed();
        jTextAreaTBS.setText(toBeDisplayed);
        jTextAreaTBS.setEditable(false);

        // The window icon is optional and is skipped when the resource is missing.
        URL url = Util.class.getClassLoader().getResource("images/elogo.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }

        // Replaces the GroupLayout that initComponents gave this panel with a 1x1 grid, so the
        // single logo label fills the panel.
        GridLayout imagesLayout = new GridLayout(1, 1);
        jPanelLogoLeft.setLayout(imagesLayout);
        jPanelLogoLeft.setBackground(Color.WHITE);

        Icon leftLogo = Util.getImageIcon("images/EPS IR S3.png", "logo");
        if (leftLogo != null) {
            JLabel logoLabel = new JLabel();
            logoLabel.setIcon(leftLogo);
            jPanelLogoLeft.add(logoLabel);
        }
        Util.getImageIcon("images/logo_emsigner.png", "logo");

        // Action "1" means the user picks a PDF from disk instead of signing the displayed text,
        // so the text area gives way to the path field and Browse button.
        if (action.equalsIgnoreCase("1")) {
            jTextFieldPDF.setVisible(true);
            jButtonPDF.setVisible(true);
            jLabelTBS.setText("File to sign : ");
            jTextAreaTBS.setVisible(false);
        }

        if (osName.startsWith("Windows")) {
            windowsStore = new WindowsStore();

            // A null status means the store could not be opened; the table shows a message and the
            // dialog is not made visible.
            String initStatus = windowsStore.init(null, null);
            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Failed to fetch digital certificates from the store.", ""));
                return;
            }

            // The expiry check, issuer-name regex and certificate type from the request let the
            // store filter which certificates become rows.
            TableEntriesBean tableEntries = windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType());
            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Failed to fetch digital certificates from the store."));
            }

            // Centers the dialog using the size computed by pack(). For example, a 1920-pixel-wide
            // screen and a 600-pixel-wide dialog give x = 960 - 300 = 660.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
            setVisible(true);
        } else if (osName.startsWith("Mac")) {
            System.out.println("entering to MAC OS");
            keystoreEntry = null;
            macStore = new MACStore();
            // The password from this prompt goes straight to MACStore.init; unlike linux(), there
            // is no retry or cancel handling on this path.
            PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
            pwd.setVisible(true);
            char[] pass = pwd.getPassword();
            String initStatus = macStore.init(pass);
            System.out.println("init status " + initStatus);
            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("MAC Store init failed", ""));
                return;
            }

            TableEntriesBean tableEntries = macStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType());
            if (tableEntries != null) {
                System.out.println("tableEntries != null");
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                System.out.println("tableEntries != null");
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from MAC store"));
            }


            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
            setVisible(true);
        } else {


            System.out.println("entering to linux");
            linux();
            // linux() sets statuscheck when the user canceled or declined to retry, and in that
            // case the dialog stays hidden.
            if (!statuscheck) {
                setVisible(true);
            }
        }
    }

    /**
     * Prompts for a token password and loads LinuxStore with it. A wrong password or an empty
     * entry re-runs this whole method, which builds a new LinuxStore and a new prompt. Cancel
     * marks the response "canceled" and sets statuscheck.
     */
    public void linux() {
        websignerResponse.setFinalresponse("start");
        keystoreEntry = null;
        linuxStore = new LinuxStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);


        char[] pass = pwd.getPassword();



        // Only an OK press with a non-empty password tries to load the store; the other outcomes
        // are handled by the branches below.
        if ((pwd.getSelectedOption().equalsIgnoreCase("OK")) && !(pass == null) && !(pass.length == 0)) {
            statuscheck = false;
            String initStatus = linuxStore.init(pass);
            // LinuxStore.init reports a wrong password through a status string that contains "load
            // failed".
            if (initStatus != null && initStatus.contains("load failed")) {

                int result = JOptionPane.showConfirmDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    System.out.println("again calling linux");
                    // The nested call replaces linuxStore and can reset statuscheck, so after it
                    // returns the fields reflect the latest attempt.
                    linux();

                } else if (result == JOptionPane.NO_OPTION) {
                    pwd.setVisible(false);
                    pwd.dispose();
                    // Declining the retry sets statuscheck so the constructor skips setVisible.
                    statuscheck = true;
                }
            }
            if (initStatus == null) {
                System.out.println("Windows Store init failed");
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                return;
            }

            System.out.println("reaching tableEntries");

            // The certificate type is passed as null here, whereas the Windows and Mac stores
            // receive the type from the request.
            TableEntriesBean tableEntries = linuxStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), null);
            if (tableEntries != null) {

                jTableWindows.setModel(tableEntries.getTableModel());

            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(
                    screenSize.width / 2 - getWidth() / 2,
                    screenSize.height / 2 - getHeight() / 2);
        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            websignerResponse.setFinalresponse("canceled");
            pwd.setVisible(false);
            statuscheck = true;
            JOptionPane.showMessageDialog(this, "Password prompt canceled.");



        } else if ((pwd.getSelectedOption().equalsIgnoreCase("OK")) && (pass.length == 0)) {
            websignerResponse.setFinalresponse("canceled");
            pwd.setVisible(false);
            statuscheck = true;
            JOptionPane.showMessageDialog(this, "Password cannot be empty.");
            System.out.println("again calling linux");
            linux();

        }

    }

    /**
     * Replaces the request that later handlers read. The constructor has already copied its
     * fields, so the copied fields keep their earlier values.
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }

    /**
     * This method creates all the components the user interface and adds it to the dialog.
     */
    private void initComponents() {

        jScrollPaneTBS = new JScrollPane();
        jTextAreaTBS = new JTextArea();
        jTabbedPane = new JTabbedPane();
        jLayeredPaneWindows = new JLayeredPane();
        jScrollPane3 = new JScrollPane();
        jTableWindows = new JTable();
        jLabelTBS = new JLabel();
        viewCertificate = new JButton();
        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jPanelLogo = new JPanel();
        jPanelLogoLeft = new JPanel();
        jTextFieldPDF = new JTextField();
        jButtonPDF = new JButton();
        jLabel1 = new JLabel();

        // Closing from the title bar is routed through formWindowClosing, which also marks the
        // response "canceled".
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setFocusCycleRoot(false);
        setResizable(false);

        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(5);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });

        jTableWindows.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jTableWindows.setFocusable(false);
        jTableWindows.setRowHeight(20);
        // Single selection lets the Sign and View handlers read one getSelectedRow() index.
        jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        jTableWindows.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                jTableWindowsMouseClicked(me);
            }

            @Override
            public void mousePressed(MouseEvent me) {
                jTableWindowsMousePressed(me);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                jTableWindowsMouseReleased(me);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The layered pane has no layout manager, so the scroll pane needs explicit bounds (550 by
        // 120 pixels) to be visible. The tab carries the same label on every platform.
        jLayeredPaneWindows.add(jScrollPane3);
        jScrollPane3.setBounds(0, 0, 550, 120);
        jTabbedPane.addTab("Windows Store", jLayeredPaneWindows);

        jLabelTBS.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jLabelTBS.setText(" Content to Sign:");

        viewCertificate.setFont(new Font("Calibri", Font.PLAIN, 12));
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonSign.setText("Sign");
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanelLogo.setBackground(new Color(255, 255, 255));

        jPanelLogoLeft.setPreferredSize(new Dimension(231, 30));

        GroupLayout jPanelLogoLeftLayout = new GroupLayout(jPanelLogoLeft);
        jPanelLogoLeft.setLayout(jPanelLogoLeftLayout);
        jPanelLogoLeftLayout.setHorizontalGroup(
                jPanelLogoLeftLayout.createParallelGroup(GroupLayout.LEADING).add(0, 363, Short.MAX_VALUE));
        jPanelLogoLeftLayout.setVerticalGroup(
                jPanelLogoLeftLayout.createParallelGroup(GroupLayout.LEADING).add(0, 53, Short.MAX_VALUE));

        GroupLayout jPanelLogoLayout = new GroupLayout(jPanelLogo);
        jPanelLogo.setLayout(jPanelLogoLayout);
        jPanelLogoLayout.setHorizontalGroup(
                jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING).add(jPanelLogoLayout.createSequentialGroup().addContainerGap().add(jPanelLogoLeft, GroupLayout.PREFERRED_SIZE, 363, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelLogoLayout.setVerticalGroup(
                jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING).add(jPanelLogoLeft, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE));

        jButtonPDF.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonPDF.setText("Browse");
        jButtonPDF.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPDFActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setText("Powered By Sample Vendor Corp.");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jPanelLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(jLabel1)).add(jTabbedPane).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, layout.createSequentialGroup().add(viewCertificate).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonSign, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(jButtonCancel).add(22, 22, 22)).add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 557, GroupLayout.PREFERRED_SIZE)).add(0, 0, Short.MAX_VALUE))).addContainerGap()).add(layout.createSequentialGroup().add(19, 19, 19).add(jLabelTBS).addPreferredGap(LayoutStyle.RELATED).add(jTextFieldPDF, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jButtonPDF, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jPanelLogo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 48, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jTextFieldPDF, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).add(jLabelTBS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonPDF)).addPreferredGap(LayoutStyle.UNRELATED).add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonSign).add(jButtonCancel).add(viewCertificate)).addPreferredGap(LayoutStyle.RELATED).add(jLabel1).add(12, 12, 12)));

        // pack() fixes the dialog size that the constructor then uses to center the window.
        pack();
    }

    /**
     * Actionevent for Sign button.
     */
    private void jButtonSignActionPerformed(ActionEvent evt) {
        // The loader dialog is created up front and shown only once signing actually starts.
        CountDownLatch count = new CountDownLatch(1);
        LoaderClass loader = new LoaderClass(this);
        // In file mode, the text field must hold the path of an existing file; it is filled only
        // by a successful Browse.
        if (action.equalsIgnoreCase("1") && (jTextFieldPDF.getText().isEmpty() || !new File(jTextFieldPDF.getText()).isFile())) {
            JOptionPane.showMessageDialog(this, "Please select valid pdf File to proceed", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
            return;
        } else if (jLayeredPaneWindows.isVisible()) {
            if (osName.startsWith("Windows")) {
                System.out.println("Windows Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                // getSelectedRow() returns -1 when no row is selected, so both bounds are checked
                // before the row is used as an alias-list index.
                if (selectedRow < windowsStore.getAliasesList().size() && selectedRow >= 0) {
                    String selectedAlias = windowsStore.getAliasesList().get(selectedRow);
                    this.alias = selectedAlias;
                    // The Windows store also receives this dialog, while the Mac and Linux stores
                    // take only the alias.
                    keystoreEntry = windowsStore.getKeyStoreEntry(this.alias, this);
                } else {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the digital certificate", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else if (osName.startsWith("Mac")) {
                System.out.println("MAC Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if (selectedRow < macStore.getAliasesList().size() && selectedRow >= 0) {
                    String selectedAlias = macStore.getAliasesList().get(selectedRow);
                    this.alias = selectedAlias;
                    keystoreEntry = macStore.getKeyStoreEntry(this.alias);
                } else {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the digital certificate", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {

                System.out.println("LINUX Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if (selectedRow < linuxStore.getAliasesList().size() && selectedRow >= 0) {
                    String selectedAlias = linuxStore.getAliasesList().get(selectedRow);
                    this.alias = selectedAlias;
                    keystoreEntry = linuxStore.getKeyStoreEntry(this.alias);
                } else {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the digital certificate", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        if (keystoreEntry == null) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");

            return;
        }
        if (!keystoreEntry.isReady()) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");

            return;
        }
        // In file mode this catches a Browse that was rejected for size or failed to read, because
        // toBeSignedData then still holds the request's value.
        if (toBeSignedData == null || toBeSignedData.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select the PDF file.", "IREPSSigner", JOptionPane.ERROR_MESSAGE);

            return;
        }

        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {
            try {

                X509Certificate cert = keystoreEntry.getCertificate();
                Principal principal = cert.getSubjectX500Principal();
                X500Name x500name = new X500Name(principal.getName());
                // The BouncyCastle X509Name is built from the subject DN string only to pull out
                // its CN values.
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                String subDN = cert.getSubjectDN().getName();
                // The expiry date is formatted with the default locale's date-time style.
                String expdate = DateFormat.getDateTimeInstance().format(cert.getNotAfter());

                String keyUsage = getKeyusage(cert.getKeyUsage());
                String thumprint = getThumbPrint(cert);

                // Takes the first CN if the subject has one, otherwise a fixed placeholder text.
                String commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";

                // The serial is hex of its two's-complement bytes, so a leading zero byte can
                // appear. For example, serial 255 becomes bytes {0x00, 0xFF} and the string
                // "00ff".
                String serialNumber = Hex.encodeHexString(cert.getSerialNumber().toByteArray());
                websignerResponse.setSubjectDN(subDN);
                websignerResponse.setExpiryDate(expdate);
                websignerResponse.setKeyusage(keyUsage);
                websignerResponse.setThumbPrint(thumprint);
                websignerResponse.setCommonName(commonName);
                websignerResponse.setSerialNumber(serialNumber);
                // fileName is set only by Browse, so outside file mode it stays empty.
                websignerResponse.setFileName(fileName);


                // Signing runs in the background while the loader dialog is shown
                Thread newthread = new Thread() {

                    // Runs generation off the event thread. An exception is printed and leaves
                    // pkcs7Base64Encoded as it was, so the checks after join decide the outcome.
                    public void run() {
                        try {


                            PDFSignatureGenerator signatureGenerator = new PDFSignatureGenerator(
                                    alias, toBeSignedData,
                                    keystoreEntry,
                                    websignerRequest.getSignType(), reason, location, page, paginationcheck);

                            pkcs7Base64Encoded = signatureGenerator.generator(websignerResponse);


                        } catch (Exception ex) {
                            System.out.println("Certificate error" + ex);
                        }
                        loader.setVisible(false);
                    }
                };
                // The loader is shown before the worker starts, and the worker hides it itself once
                // generation returns or throws, so the loader never outlives the work.
                loader.setVisible(true);
                newthread.start();
                count.countDown();
                // Waits for the worker, so pkcs7Base64Encoded is final before it is read below.
                newthread.join();

            } catch (Exception e) {
                // Reached when reading certificate details or waiting on the worker throws. Yes
                // keeps the dialog open for another attempt. No marks the response "failed",
                // clears the reference and hides the dialog, which returns control to whoever
                // opened it.
                System.out.println("Error : " + e);
                int result = JOptionPane.showConfirmDialog(this, "Digital Signature Certificate credentials are invalid. Do you want to try again?", "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    return;
                } else {
                    websignerResponse.setFinalresponse("failed");
                    websignerResponse = null;
                    setVisible(false);
                    return;
                }
            }
        }




        // This is also the path taken when the worker threw, and when generation failed and
        // returned "ex".
        if (pkcs7Base64Encoded == null || pkcs7Base64Encoded.trim().length() == 0 || pkcs7Base64Encoded.equals("ex")) {
            JOptionPane.showMessageDialog(this, "Digital signing operation failed");
            websignerResponse.setFinalresponse("failed");
            return;
        }
        // Follows the failure check above so that a response cleared by the error path is reported
        // instead of being written to.
        if (websignerResponse == null) {
            System.out.println("WebsignerRespnose is null");
            JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
            return;
        }
        if (pkcs7Base64Encoded != null) {
            // Integer division gives whole MiB of characters. For example, 20,000,000 characters
            // give 19, which is not below 17, so the signature goes out in three parts; 17,000,000
            // characters give 16 and are stored directly.
            long sizeInMb = pkcs7Base64Encoded.length() / (1024 * 1024);
            if (sizeInMb < 17) {
                System.out.println("Signature data length " + pkcs7Base64Encoded.length());
                this.websignerResponse.setSignature(pkcs7Base64Encoded);
            } else {
                // Too large for a single value: hand it over in three parts
                System.out.println("Error: Data length exceeds limit - " + pkcs7Base64Encoded.length());
                // In the oversized case the single signature value carries an error marker, and
                // the data travels only through the split parts.
                this.websignerResponse.setSignature("e0012:Signature size exceeds limit");
                String[] sig = splitString(pkcs7Base64Encoded);
                this.websignerResponse.setSplittedSignature(sig);
            }
        }
        // Hiding the modal dialog returns control to the code that opened it, which then reads the
        // filled response.
        setVisible(false);

    }

    /**
     * Cancels only after confirmation, and only when the response has an applet set; otherwise the
     * dialog stays open.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            if (websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }
            if (websignerResponse.getApplet() != null) {
                setVisible(false);
                websignerResponse.setFinalresponse("canceled");
                dispose();
            }
        }
    }

    /**
     * Accepts .p12 and .pfx names in all-lowercase or all-uppercase, plus directories so the user
     * can browse folders. A mixed-case extension such as ".Pfx" is not accepted.
     */
    private static class P12Filter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return (f.getName().endsWith(".p12")||f.getName().endsWith(".P12")||f.getName().endsWith(".pfx")||f.getName().endsWith(".PFX")||f.isDirectory());
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * Opens a CertViewer for the selected row's certificate. It uses the same osName-based store
     * choice and row-to-alias mapping as Sign.
     */
    private void viewCertificateActionPerformed(ActionEvent evt) {
        String selectedAlias = null;
        String alias = null;

        // The alias and its certificate come from the store this dialog opened, chosen by osName
        // as in jButtonSignActionPerformed.
        if (jLayeredPaneWindows.isVisible()) {
            System.out.println("Windows Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            List<String> aliasesList = osName.startsWith("Windows") ? windowsStore.getAliasesList()
                    : osName.startsWith("Mac") ? macStore.getAliasesList() : linuxStore.getAliasesList();

            if (selectedRow < aliasesList.size() && selectedRow >= 0) {
                selectedAlias = aliasesList.get(selectedRow);
                alias = selectedAlias;
                Certificate certificate = null;
                try {
                    certificate = osName.startsWith("Windows") ? windowsStore.getCertificate(alias)
                            : osName.startsWith("Mac") ? macStore.getCertificate(alias) : linuxStore.getKeyStoreEntry(alias).getCertificate();
                    if (certificate != null) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        this.certViewer = new CertViewer(null, x509Certificate);
                        // The viewer's title-bar close only hides it; the Websigner dialog stays
                        // open.
                        certViewer.addWindowListener(new WindowAdapter() {

                            @Override
                            public void windowClosing(WindowEvent e) {
                                certViewer.setVisible(false);
                            }
                        });

                        certViewer.setVisible(true);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
        }
    }

    /**
     * Name, without directory, of the last PDF accepted by Browse; it is copied to the response on
     * Sign.
     */
    String fileName = "";
    private JButton jButtonCancel, jButtonPDF, jButtonSign, viewCertificate;
    private JLabel jLabel1, jLabelTBS;
    private JLayeredPane jLayeredPaneWindows;
    private JPanel jPanelLogo, jPanelLogoLeft;
    private JScrollPane jScrollPane3, jScrollPaneTBS;
    private JTabbedPane jTabbedPane;
    private JTable jTableWindows;
    private JTextArea jTextAreaTBS;
    private JTextField jTextFieldPDF;

    /**
     * Lets the user pick a PDF, reads its bytes and, if the file is under 8 MiB, stores their hex
     * encoding as toBeSignedData and shows the path. The original byte length is reported to the
     * response before the size check.
     */
    private void jButtonPDFActionPerformed(ActionEvent evt) {
        String pdfFilePath = "";
        int status = 0;
        try {
            JFileChooser jfc = new JFileChooser();
            jfc.setDialogTitle("Pdf Required");

            FileView fv = new FileView() {
            };
            jfc.setFileView(fv);
            // Uses a save-type chooser with an "OK" button, limited to single files.
            jfc.setDialogType(JFileChooser.SAVE_DIALOG);
            jfc.setMultiSelectionEnabled(false);
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            status = jfc.showDialog(null, "OK");
            if (status == JFileChooser.APPROVE_OPTION) {
                String selectedPath = jfc.getSelectedFile().getAbsolutePath();
                // Only the lowercase and uppercase ".pdf" endings are accepted; anything else
                // leaves pdfFilePath empty.
                if (selectedPath.endsWith(".pdf") || selectedPath.endsWith(".PDF")) {
                    pdfFilePath = selectedPath;
                    fileName = jfc.getSelectedFile().getName();
                } else {
                    JOptionPane.showMessageDialog(this, "Please select the .pdf file");
                }
            }
        } catch (Exception e) {
            System.out.println("Error readin the pdf!!!!!!!!!");
            e.printStackTrace();
        }

        FileInputStream fis = null;
        try {
            try {
                // When no PDF was accepted, pdfFilePath is "" and opening it throws
                // FileNotFoundException, which is caught and printed below, so nothing changes.
                fis = new FileInputStream(pdfFilePath);


                byte[] pdfbytes = new byte[fis.available()];
                fis.read(pdfbytes);
                fis.close();
                String OriginalDataLength = String.valueOf(pdfbytes.length);
                this.websignerResponse.setOriginalDataLength(OriginalDataLength);
                System.out.println("pdfbytes.length-->" + OriginalDataLength);
                // Whole MiB by integer division. For example, 8,388,607 bytes give 7 and are
                // accepted, while 8,388,608 bytes give 8 and are rejected.
                long sizeInMb = pdfbytes.length / (1024 * 1024);

                if (sizeInMb < 8) {
                    jTextFieldPDF.setText(pdfFilePath);
                    // The PDF content is passed on hex encoded
                    String toBeSignedFile = new String(org.bouncycastle.util.encoders.Hex.encode(pdfbytes));
                    this.toBeSignedData = toBeSignedFile;
                    this.websignerResponse.setPDFName(new File(pdfFilePath).getName());
                } else {
                    JOptionPane.showMessageDialog(this, "Please upload file below 8 MB in size", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                    fis.reset();
                    fis = null;
                } catch (IOException ex) {
                    Logger.getLogger(WebsignerPrivilegedAction.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    private void jTabbedPaneStateChanged(ChangeEvent evt) {
    }

    private void jTableWindowsMouseReleased(MouseEvent evt) {
    }

    private void jTableWindowsMousePressed(MouseEvent evt) {
    }

    private void jTableWindowsMouseClicked(MouseEvent evt) {
    }

    /**
     * Title-bar close handler wired in initComponents. It hides and disposes the dialog, then
     * marks the response "canceled".
     */
    private void formWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
        websignerResponse.setFinalresponse("canceled");

    }

    private void updateJTableP12(String absolutePath) {
    }

    /**
     * This function gets the SHA-1 hash value of the certificate.
     */
    public static String getThumbPrint(X509Certificate cert) {
        // Hashes the certificate's DER encoding with SHA-1 and returns 40 lowercase hex
        // characters. Any failure is printed and yields null, which the response receives as the
        // thumbprint.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] der = cert.getEncoded();
            md.update(der);
            byte[] digest = md.digest();
            return hexify(digest);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The masks work on the
     * int-promoted byte. For example, byte -1 gives (-1 & 0xf0) >> 4 = 15 and -1 & 0x0f = 15, so
     * the result is "ff".
     */
    public static String hexify(byte bytes[]) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuffer buf = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * This function provides the key usage of the certificate.
     *
     * @return key usage description.
     */
    public static String getKeyusage(boolean[] keyUsage) {
        // Indexes follow the X.509 KeyUsage order: 0 digitalSignature, 1 nonRepudiation, 2
        // keyEncipherment, 3 dataEncipherment. A non-null array must have at least four entries. A
        // null array gives "". For example, {true, false, true, false, ...} matches both groups
        // and gives "Encryption,DigitalSignature".
        String keyusage = "";
        if (keyUsage == null) {
            return keyusage;
        }
        if (keyUsage[2] || keyUsage[3]) {
            keyusage = "Encryption";
        }
        if (keyUsage[0] || keyUsage[1]) {
            keyusage = "DigitalSignature";
        }
        if ((keyUsage[2] || keyUsage[3]) && (keyUsage[0] || keyUsage[1])) {
            keyusage = "Encryption,DigitalSignature";
        }
        return keyusage;
    }

    /**
     * Cuts the input into three consecutive pieces that join back to the original. The first two
     * pieces are length/3 long and the last takes the remainder; for example, a length of 10 gives
     * pieces of 3, 3 and 4 characters.
     */
    public String[] splitString(String input) {
        String[] output = new String[3];
        int n1 = input.length() / 3;

        output[0] = input.substring(0, n1);
        output[1] = input.substring(n1, 2 * n1);
        output[2] = input.substring(2 * n1, input.length());

        return output;
    }
}
