package ralremex.sign;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small "please wait" window shown while signing runs. It is not modal, so the worker that
 * signs can hide it whenever it finishes.
 */
public class LoaderClass extends JDialog {

    public LoaderClass(JDialog parent) {
        super(parent, "IREPSSigner", false);
        JLabel label = new JLabel("Signing in progress, please wait...", SwingConstants.CENTER);
        label.setFont(new Font("Calibri", Font.PLAIN, 13));
        getContentPane().add(label);
        setSize(260, 80);
        setLocationRelativeTo(parent);
    }
}
