/*
 * Modal password prompt whose outcome is read after it hides: getSelectedOption gives OK or
 * CANCEL, and getPassword reads the field. The OK and Cancel buttons set the option and hide the
 * dialog. So do Enter on a focused button and Escape on any of the three components. Because the
 * dialog is modal, the caller's setVisible(true) returns at that point.
 */
package ralremex.sign;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class represents a password dialog box
 **/
public class PasswordDialog extends javax.swing.JDialog implements java.awt.event.ActionListener {

    public static final String OPTION_OK = "OK";
    public static final String OPTION_CANCEL = "CANCEL";

    /**
     * Filled only by the OK button's own listener; getPassword reads the field directly instead.
     */
    char[] password;
    /**
     * Stays null if the dialog is closed from the title bar, because that path sets no option.
     */
    private String selectedOption;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JPasswordField jPasswordField;

    public String getSelectedOption() {
        return selectedOption;
    }

    public char[] getPassword() {
        return jPasswordField.getPassword();
    }

    public PasswordDialog(javax.swing.JDialog parentFrame, String message) {
        // Modal, so showing the dialog blocks the caller until one of the handlers hides it.
        super(parentFrame, message, true);
        this.initComponents();
        this.setSize(328, 140);
        this.setLocationRelativeTo(parentFrame);
        
         this.setAlwaysOnTop(true);
        // Closing from the window frame runs no handler code, so selectedOption is left as it was.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            }

        });
        jButtonOK.setActionCommand(OPTION_OK);
        jButtonOK.addActionListener(this);
        // The shared key listener makes the buttons usable from the keyboard.
        jButtonOK.addKeyListener(keyListener);

        jButtonCancel.setActionCommand(OPTION_CANCEL);
        jButtonCancel.addActionListener(this);
        jButtonCancel.addKeyListener(keyListener);
        
        // Enter in the field fires this command, which actionPerformed ignores, so the dialog
        // stays open.
        jPasswordField.setActionCommand("PASSWORD");
        jPasswordField.addActionListener(this);
        jPasswordField.addKeyListener(keyListener);
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents() {

        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Null layout: each component is placed by the setBounds calls below.
        getContentPane().setLayout(null);

        jLabelPassword.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 10));
        jLabelPassword.setText("Enter Password");
        getContentPane().add(jLabelPassword);
        jLabelPassword.setBounds(10, 30, 79, 20);
        getContentPane().add(jPasswordField);
        jPasswordField.setBounds(100, 30, 170, 20);
        jButtonOK.setText("OK");
        // OK has two listeners: this one copies the password, and the action-command listener sets
        // the option and hides the dialog.
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        getContentPane().add(jButtonOK);
        jButtonOK.setBounds(100, 60, 80, 23);
        jButtonCancel.setText("Cancel");

        getContentPane().add(jButtonCancel);
        jButtonCancel.setBounds(180, 60, 90, 23);

    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        password = jPasswordField.getPassword();
    }

    /**
     * Handles the button actions of the password dialog
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Only the two button commands act; the PASSWORD command from the field matches neither
        // branch.
        String cmd = e.getActionCommand();

        if (cmd.equals(PasswordDialog.OPTION_OK)) {
            selectedOption = PasswordDialog.OPTION_OK;
            this.setVisible(false);
        } else if (cmd.equals(PasswordDialog.OPTION_CANCEL)) {
            selectedOption = PasswordDialog.OPTION_CANCEL;
            this.setVisible(false);
        }
    }
    /**
     * Escape cancels from any of the three components. Enter acts only when a button has focus,
     * and picks that button's option.
     */
    KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // Escape
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                PasswordDialog.this.selectedOption = PasswordDialog.OPTION_CANCEL;
                PasswordDialog.this.setVisible(false);
            }
            // Enter
            else if (e.getSource() == PasswordDialog.this.jButtonCancel && e.getKeyCode() == KeyEvent.VK_ENTER) {
                PasswordDialog.this.selectedOption = PasswordDialog.OPTION_CANCEL;
                PasswordDialog.this.setVisible(false);
            }
            // Enter
            if (e.getSource() == PasswordDialog.this.jButtonOK && e.getKeyCode() == KeyEvent.VK_ENTER) {
                PasswordDialog.this.selectedOption = PasswordDialog.OPTION_OK;
                PasswordDialog.this.setVisible(false);
            }
        }
    };

}
