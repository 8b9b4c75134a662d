/*
 * Shows a small borderless Swing window that starts a TLS WebSocket server (ChatServer) on port
 * 2175, using a key store built into the class, and then moves itself into the system tray. The
 * constructor fixes the order of setup: look and feel, building the components, drag handling,
 * then loadSSL to fill the shared sslContext, and last performStart, which needs that context.
 * performStart and restartServer both keep the running server in the static server_2 field and
 * pass this window to it. On Windows a successful start also copies bundled certificate files into
 * a system folder and launches a batch file that sits beside the executable.
 */
package server;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.util.Base64;

public class ServerUI extends javax.swing.JFrame {

    /**
     * Holds the server most recently built by performStart or restartServer. It is static, so it
     * can be reached without a window reference. A restart simply overwrites the reference.
     */
    public static ChatServer server_2;
    public static ServerUI currectInstance;
    /**
     * Mouse position inside the window at the last press, in window coordinates. mouseDragged
     * subtracts it so the window moves with the pointer instead of snapping its corner to the
     * pointer.
     */
    int posX;
    int posY;
    /**
     * Built once by loadSSL and handed to every server this window starts. It stays null if
     * loading the key store fails.
     */
    SSLContext sslContext = null;
    ImageIcon icon = new ImageIcon(this.getClass().getResource("/images/Signer_Final.png"));
    /**
     * The same object as this, set in the constructor. The tray listeners use it to show the
     * window again after it has been hidden or disposed.
     */
    private final ServerUI mainComponent;
    /**
     * Read once at construction. Both Windows checks test only its prefix.
     */
    String osName = System.getProperty("os.name");

    public ServerUI() {
        // The native look and feel must be set before initComponents, because components take the
        // look that is current when they are created. If setting it fails, the default look stays
        // and startup goes on.
        if (osName.startsWith("Windows")) {
                try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        initComponents();
        
        // Needed because initComponents makes the frame undecorated, so there is no title bar to
        // drag.
        registerDragmanager();

        // Must run before performStart, which hands sslContext to the server factory.
        loadSSL();

        mainComponent = this;
        this.setLocationRelativeTo(null);
        // Hide Service stays hidden until performStart succeeds and shows it.
        jButton5.setVisible(false);
        // The window is shown before the server starts, so the user sees it during the
        // three-second wait. performStart then runs on this same thread, not on the event thread.
        this.setVisible(true);
        performStart();
    }
    
    /**
     * Appends the message and a newline to a log file in the working directory. The file is opened
     * and closed on every call, so nothing stays open between calls. Any error is printed and
     * swallowed, so logging never stops the caller.
     */
    public void writeLog(String message) {
        try {
            // The folder and the file name are joined with a backslash, the Windows separator.
            String logPath = System.getProperty("user.dir")+"\\IREPSSigner.log";

            File logFile = new File(logPath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // true opens the file in append mode, so entries from earlier runs are kept.
            FileOutputStream fos = new FileOutputStream(logFile, true);

            fos.write(message.getBytes());
            fos.write("\n".getBytes());
            fos.close();
        } catch (Exception ex) {
            System.out.println("Error in writing log - " + ex.getLocalizedMessage());
        }
    }

    // Lets the undecorated window be dragged with the mouse
    public void registerDragmanager() {

        // Records where inside the window the press happened; each later drag is measured from
        // this point.
        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                posX = e.getX();
                posY = e.getY();
            }
        });
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                Rectangle rectangle = getBounds();

                // Example: a press at (40, 10) inside the window and a drag to screen point (540,
                // 310) put the window's top-left corner at (500, 300). Width and height come from
                // the current bounds, so only the position changes.
                moveContainer(evt.getXOnScreen() - posX,
                        evt.getYOnScreen() - posY,
                        rectangle.width,
                        rectangle.height);
            }
        });

    }

    /**
     * Keeps the size it is given, so when called from the drag handler it only moves the window.
     */
    public void moveContainer(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /**
     * Adds text on a new line by rebuilding the whole text of the area. A text that itself starts
     * with a newline, such as the success message in performStart, leaves a blank line before it.
     */
    public void prinln(String text) {
        String data = jTextAreaMessage.getText() + "\n" + text;
        jTextAreaMessage.setText(data);
    }

    /**
     * Puts an icon with Open and Exit items into the system tray and then hides the window. If the
     * platform has no tray, or adding the icon fails, the window stays visible and can still be
     * used.
     */
    public void AddSystemtray() {
        if (SystemTray.isSupported()) {
            SystemTray sysTray = SystemTray.getSystemTray();
            PopupMenu menu = new PopupMenu();

            MenuItem item1 = new MenuItem("Open");
            MenuItem item2 = new MenuItem("Exit");

            menu.add(item1);
            menu.add(item2);

            // Open shows the window again. This works even after dispose, since setVisible
            // rebuilds the native window.
            item1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    mainComponent.setVisible(true);
                }

            });

            // Exit ends the whole process, and the server stops with it.
            item2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });

            TrayIcon trayIcon = new TrayIcon(icon.getImage(), "IREPSSigner", menu);
            // The tray icon's own action event, usually a double click, does the same as Open.
            trayIcon.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    mainComponent.setVisible(true);
                }

            });

            try {

                sysTray.add(trayIcon);
                // The window is hidden only after the icon is in the tray, so a failed add never
                // leaves the window with no way back.
                this.setVisible(false);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                writeLog(e.getMessage());
            }
        }
    }

   
    /**
     * Builds the buttons, the message area and the nested layouts, then packs the frame to its
     * preferred size. The constructor calls it before any method that touches these components.
     */
    private void initComponents() {

        jButton3 = new JButton();
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton4 = new JButton();
        jPanelmessage = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextAreaMessage = new JTextArea();
        jButton5 = new JButton();
        jLabel1 = new JLabel();
        jLabelVersion = new JLabel();

        jButton3.setBackground(new Color(102, 102, 102));
        jButton3.setFont(new Font("Calibri", Font.BOLD, 12)); // NOI18N
        jButton3.setForeground(new Color(255, 255, 255));
        jButton3.setText("Start server");
        jButton3.setContentAreaFilled(false);
        jButton3.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton3.setOpaque(true);
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        // Closing the frame ends the process. The frame is undecorated, so it has no title bar or
        // close box of its own; dragging and the custom buttons take their place.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);

        jPanel1.setBackground(new Color(255, 255, 255));

        jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(102, 102, 102), new Color(51, 51, 51), new Color(204, 204, 204), new Color(204, 204, 204)));

        jButton1.setBackground(new Color(102, 102, 102));
        jButton1.setFont(new Font("Calibri", Font.BOLD, 12)); // NOI18N
        jButton1.setForeground(new Color(255, 255, 255));
        jButton1.setText("Start Service");
        jButton1.setContentAreaFilled(false);
        jButton1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton1.setFocusable(false);
        jButton1.setOpaque(true);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setBackground(new Color(102, 102, 102));
        jButton2.setFont(new Font("Calibri", Font.BOLD, 12)); // NOI18N
        jButton2.setForeground(new Color(255, 255, 255));
        jButton2.setText("Stop Service");
        jButton2.setContentAreaFilled(false);
        jButton2.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton2.setFocusable(false);
        jButton2.setOpaque(true);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // The restore-icon button. Its action disposes the window rather than closing it, so the
        // close operation never runs and the process keeps going.
        jButton4.setIcon(new ImageIcon(getClass().getResource("/images/restore.png")));
        jButton4.setContentAreaFilled(false);
        jButton4.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton4.setFocusable(false);
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        // Read-only. Status lines arrive through prinln, while errors replace the whole content.
        jTextAreaMessage.setEditable(false);
        jTextAreaMessage.setColumns(20);
        jTextAreaMessage.setFont(new Font("Calibri", Font.PLAIN, 13)); // NOI18N
        jTextAreaMessage.setRows(5);
        jTextAreaMessage.setText("You’re almost there!\n\nJust click on Start Service to start the IREPSSigner service, if it is not started\nautomatically.\n\nNote: If you want to stop the IREPSSigner service running on your system then\n just click on Stop Service. \n");
        jScrollPane1.setViewportView(jTextAreaMessage);

        GroupLayout jPanelmessageLayout = new GroupLayout(jPanelmessage);
        jPanelmessage.setLayout(jPanelmessageLayout);
        // The message area is 458 pixels wide by default and can grow wider. Its height is fixed
        // at 150, with a flexible gap below it.
        jPanelmessageLayout.setHorizontalGroup(jPanelmessageLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
        );
        jPanelmessageLayout.setVerticalGroup(jPanelmessageLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelmessageLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 5, Short.MAX_VALUE))
        );

        jButton5.setBackground(new Color(102, 102, 102));
        jButton5.setFont(new Font("Calibri", Font.BOLD, 12)); // NOI18N
        jButton5.setForeground(new Color(255, 255, 255));
        jButton5.setText("Hide Service");
        jButton5.setContentAreaFilled(false);
        jButton5.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton5.setFocusable(false);
        jButton5.setOpaque(true);
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/images/EPS IR S3.png"))); // NOI18N

        jLabelVersion.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jLabelVersion.setText(" 1.5");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // One column holds three rows: the logo with the restore button, the message panel, and a
        // row with the version label on the left and the service buttons on the right.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelVersion, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                                .addComponent(jButton5)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jButton2))
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 415, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jPanelmessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Makes Stop Service and Hide Service the same width.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButton2, jButton5});

        // The restore button sits at the top beside the 104-pixel logo, the message panel takes
        // any spare height, and the three service buttons share a baseline.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelmessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jButton2)
                                        .addComponent(jButton1)
                                        .addComponent(jButton5))
                                .addGap(18, 18, 18))
                                .addComponent(jLabelVersion, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to what the layouts ask for, before the constructor centres it.
        pack();
    }

    /**
     * Retries the start after a failure. The button is visible only then, because performStart
     * hides it on entry and shows it again only in its error branch. This call runs on the event
     * thread, so the window freezes during the three-second wait.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        performStart();
    }

    public boolean SimpleDateCheck() {
        boolean isvalid = false;
        try {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            String end = "13/07/2016";

            Date enddate = dateFormat.parse(end);

            if (date.before(enddate)) {
                isvalid = true;
            } else {
                isvalid = false;
            }
        } catch (Exception ex) {
            isvalid = false;
            System.out.println("Error in Date validation");
        }
        return isvalid;
    }

    /**
     * Builds a ChatServer on the fixed port with the shared SSL context and starts it. After a
     * three-second wait it reports success, shows Hide Service, moves to the tray and, on Windows,
     * runs the certificate setup. Any exception shows an error dialog, writes a log line, puts the
     * exception message in the text area and shows Start Service again.
     */
    public void performStart() {

        // Hidden at once so it cannot be pressed a second time while this start is in progress.
        jButton1.setVisible(false);

        try {

            int port = 2175;
            // Turns off the library's debug output. It is a static flag, so it applies to every
            // server.
            WebSocketImpl.DEBUG = false;
            server_2 = new ChatServer(port, this);
            // Every connection to this server goes through TLS with sslContext. The factory has to
            // be set before start.
            server_2.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            // start launches the server on its own thread and returns at once.
            server_2.start();

            // Blocks the calling thread for three seconds, which gives the server thread time to
            // set up before the success messages.
            Thread.sleep(3000);

            System.out.println("Server started on port: " + server_2.getPort());
            writeLog("Server started on port: " + server_2.getPort());

            jButton1.setVisible(false);
            jButton5.setVisible(true);
             
            prinln("Server configured on port " + server_2.getPort());
            
            prinln("\nCongrats! IREPSSigner service started successfully. ");
            // Hides the window into the tray when a tray is available.
            AddSystemtray();
            
            // Windows only, since the setup writes into a Windows folder and runs a batch file
            // through cmd.
            if (osName.startsWith("Windows")) {
        writeEmweb();
        }
        } catch (Exception ex) {
            ex.printStackTrace();

            JOptionPane.showMessageDialog(ServerUI.this, "Error in starting IREPSSigner service", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
            writeLog("Error in starting IREPSSigner service");
            jTextAreaMessage.setText(ex.getLocalizedMessage());
            jButton1.setVisible(true);
        }
    }
    
    // Copies the bundled certificate tools into C:/Windows/eMweb once, then runs certificate.bat
    public void writeEmweb(){
        
        // The copy is guarded only by the folder existing. If the folder is already there, the
        // files in it are neither checked nor refreshed, so a folder left incomplete by an earlier
        // failed copy stays that way. The launch step further down runs in every case.
        File theDir = new File("C:/Windows/eMweb");
         if (!theDir.exists()) {
        System.out.println("creating directory: " + theDir.getName());
        try{
            // If mkdir fails, the first FileOutputStream throws, and the outer catch ends the copy
            // while the launch step still runs.
            theDir.mkdir();
            
            
            // Each name is read from /eMweb/ on the classpath and written under the same name into
            // the new folder.
            String [] sourceTemp = {"certificate.bat","certificate.crt","certutil.exe","keyStore.pem","libnspr4.dll","libplc4.dll","libplds4.dll","nss3.dll","smime3.dll","softokn3.dll"};
            
            for (int i = 0; i < sourceTemp.length; i++) {
                
                 File dest = new File("C:/Windows/eMweb/" + sourceTemp[i]);

            InputStream is = null;
            OutputStream os = null;
            try {
                is = ServerUI.class.getResourceAsStream("/eMweb/" + sourceTemp[i]);
                os = new FileOutputStream(dest);
                // Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
                // loop.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                is.close();
                os.close();
            }
            }
            
       }catch(Exception e){
        // A failure here stops the remaining copies but not the launch below.
        e.printStackTrace();
     }
         }
         else{
             System.out.println("Already created");
         }
         
        String tempPath ="";
        // Only "%20" is turned back into a space so folders with spaces still form a usable
        // path; other percent escapes are left as they are.
        String classURL = ServerUI.class.getResource("ServerUI.class").toString().replaceAll("%20", " ");
        int emSignerIndex = 0;
        // The class URL must contain the executable name, so this works only when run from the
        // packed executable; otherwise the index is -1 and the batch file is not run. Example:
        // "jar:file:/C:/My App/IREPSSigner.exe!/server/ServerUI.class" gives index 21, and the
        // substring from 10 gives "C:/My App/".
        emSignerIndex = classURL.lastIndexOf("IREPSSigner.exe");
        System.out.println("emSignerIndex "+emSignerIndex);
        if (emSignerIndex < 0) {
            return;
        }
        // Skips the "jar:file:/" prefix to get the folder holding the executable
        tempPath = classURL.substring(10, emSignerIndex);
        System.out.println("tempPath "+tempPath);
        // The batch file is run from the executable's folder, not from the C:/Windows/eMweb copy.
        // "cmd /c start" opens it in its own window, and exec does not wait for it, so this method
        // returns at once. The path is one argument, so a folder with spaces stays whole; the
        // empty "" is start's window title.
        String path = tempPath+"certificate.bat";
        System.out.println("path---- "+path);
        Runtime rn = Runtime.getRuntime();
        try {
            System.out.println("executing command");
            rn.exec(new String[] {"cmd", "/c", "start", "\"\"", path});

        } catch (IOException ex) {
            ex.printStackTrace();
        }
         
    }

    /**
     * Decodes the Base64 PKCS12 key store embedded below and builds a TLS context from it. The key
     * manager presents the key from that store, and the trust manager trusts the certificates in
     * the same store. The store and its key are opened with one shared password. On any failure
     * the stack trace is printed and sslContext stays null.
     */
    public void loadSSL() {
        String rootNew = "MIIKXAIBAzCCChYGCSqGSIb3DQEHAaCCCgcEggoDMIIJ/zCCBWQGCSqGSIb3DQEHAaCCBVUEggVRMIIFTTCCBUkGCyqGSIb3DQEMCgECoIIE+jCCBPYwKAYKKoZIhvcNAQwBAzAaBBS8VE6rwc8E83Ty2o/T/b9IdqKcYQICBAAEggTITylapKIlNk6a27mfBBTQH1s7fr4Wki6K3kFpflhfe1Vv34x2BVXk40MUsjZyha3HCiFeOrIm/FymF5EPVONB9HJZ/gu+yPL4KONvPUj8F9TURlUoLa0IJJH7trZu4od8tGx5MF/2BFNGFfM6jrlD8PfXfhhE0PnKm/RI/4iRsq08Y3SZzN9RLJTQkvpxMRFQVX8o6Jx0iD9ApfVf1C5v0tGswGNnMzrjxqMbX4hwzGY8PkBRMEKL4qpO8XT2QYiF5onkNQoEGxovli/RnhZ7As49G9I72LcPTFJ5/Y9TwBxeMYHHtD9Qqyp4w1TzOOTfe9RYE2iUo0T3JvJGXRmmuAz2CWfOJkkyv5yK5ZWzvJxkyJpEb91HRrDGxx+AHuUBE9DA3cvwePGlpJZMW66vKYFa1YQlubEW71SG4/xgqAMoRgd9awtkZcpoky+RHJAuST/WCnZ+woUGquCR6rjtviL9Gsx765a/qgp8nd7Teey8wvKxKdgNheTwwc3qGHl/9EN/+wLaqQ4gDP1jOsYoSE3auToapLjsVDBuAnX35vDy0DmhCz3P3e2xl8ONsseF0aWTa81kNRaC1YbYvThx/qml1hLCyGjlATTQ3jJp/1UXByAyrj4RrFXKRpMqq9U8JZBe6OzCLWbfbNZeBHSx+rWK9ssaDSUWO1UyXo02M+U5RekaZoqrvh9j/U8N6GOOnUknSz4oiAwA/mXq9xzofi+URFWupoi/DGgUjMtcMQh7ldTwmKfOwh7k+qfE74kZBds6GfuUFLdglIgXOtLtobk7BY8Mned81uIGzhFOqs/UqIQsthhJmPpZge/cVuyw1AjPz/UtfoAaT9hH69qVB8O14j9ed7pTe9s/yH0MG4jGdFHi2Blp7qh4NXeEekyD7bvfSOhJ08Nauxolv0njGoYNVllH6tPXIK0fJ9m1d/TptKTLYY7Aq/f5ewQ5DYdGePM5yEadFuf6adeBHytPE1DMaQ94GHWH3gkr/hDs/+4lJBIj7hUxHRFZ37ZA54xRbd4fUypLGGgO6xW+SZBgCliCdKxmlT/jfzNE0MYEYRSJc7hso5bxNZej7a8kEuSMlUnLOVWUhMIUHfwth3GiLpj9D8xQEcUMG8V1ozTO+rjOKOW8S2glz7A9EVYTUqXB62qcXNXgTxBs60UJwP2LNQX3oIYhcFCbpuCxRLUbxgI2Oo/s9XBKAoQuF5SuOYSBYt2ppdz/EZDt0tDS+RTQDDdFm/GoeHk5GrxzaiXZtrOk0y1nam8ENAtVRM7NuOHOWKCpZgI8dWm64k8JiI8vn9rfhADzQRqXcpzvEkcOndi8KFYLOV19zkSqNfetpBY9YQMMpJOW28/5H1tDL5i676UbvblGwvBRf3LInVoPlgjHyy7W9dlCZACgbCPG8Lzo1RNJdiy94kw7YPS2b3wslR4lcexMonA/aZGtIKrvX67rfEq3TZsAoGVe55ohkC9x9kC3qcoab4nnshyuJ5dvnzMAt7GTI9+g+mpunevYcNuGAAQbLaAnQb1BJ23kDKCtq2lkABiiwAoFZ3KdmJML16R4FiWfBIDx8m8Nv3VPSnu9SaTWacTxHefD1Uu/ABV2+lIkquy4hNNlf0ylD5zzl6w+FzFKHPsWMTwwFwYJKoZIhvcNAQkUMQoeCABlAHMAcwAxMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE0OTY0MTYzMTE2MjAwggSTBgkqhkiG9w0BBwagggSEMIIEgAIBADCCBHkGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFAz/RFuTo9BOt5V6e2o48tlTLh7BAgIEAICCBEB2/e/sy2+PrYQr2QpwkoEGsw71Z4EKQ0O7Yp55ZW049awxkZFTwp+XOvlpk5+vGiec/kBU6gpdPoLFZasbWxfmisrgOyrJE7hl/Lmf5YdvBhk85XIbNamgjyoqEVCAWiPse07Vq7qNuyH7Jt4yci/09dOgNuZ9fEp5/UDF4SfOppCzTcDqeY6pRmrx7unvp/onQIKixCJqQyypgN2NqKOhaT+ka5kxbQdtWuGqw4KsfTPbxuEnyWd9+MkGwcrWOPKwFHCUVzPNwpu2sXcFJ6VtJ7wqShBQc1xuoaltVFjFSuE4aMbmiMwl8LkGmuflSJHBr8UOsBtoB+9FKqOBG9FW1vdEUB6Crtt2f2D6mScsrpNsmLGU0+IbR+tkI0ir85ZcTroIDeNBHZX3i6B99rGjZ0DE2mG8MrF8UFJcqQjIhii4BqO2ty61HAoN4xA9ieKW+pqhv05OqYr2drj+C0767/nhYELL8W5VNpN0o/7pnifRL0ffUrLfys9lHeLviT9W6oJJwEsShS+wuX/ns/2HHzyGBTvAPF1+cTbQ5D5jIlBED+rnpHcqyLkyKRs/ycUURKgk6QqHiJ3TMkcbAXnR3QLO1XJZJ/35hWO7MWgfBGOILu02swtlRPQUKfC6JUgm0/gWt5gomAfk9d7l8el9OK0FZ8XTQtPeQM44qdNzi4fVHrYgzdTgTSojp3yWe2Uduza5g80zOGeNwcaKnwHci9bXvVj7hjqbx3n+dOVOwIXwNhN3nF55bail3ROQDD8ejL5N0VuIz5/qUROLRi/Kif7YNpGm6hSMnvt98oqyDzoFoaCiJlw8SNcjuYe50ImHnwfwPzFLvnRFbvFtNG5m/Wm6NuAN5JL2UupsZuYRZgfRNp7iHDBf9LEYTBsi0wP1n+CJm4qc2a1//TI/YI+Ri3RoHGzifq6e/kQ3nkdc7f3nSiGnivj80KdxvMk2m6uZFgDfLQiQZptAE1d5GSQk7VZEnQ7WdqJOTDkzw4UCSfbkwsJSSfAwjMIcosdvch+W1NlMd77AcFibpD2/7Zx7V7vSYRARyjANKCQ5mFLahj7Khp2qzaMC4SzIkhXkf4XGkCL1H+zHnsX6pAqmamTLJh3OjmdEOlVgXMPgqJY44FyRPNp6gGn7N6jWNQs7HJyoM778iMhLQ1rTobX3HlePEW0LuSvAGi/GIc9aTa7MZO8EVikJFRWwmvA80hX+wwGhm1Bew9oJLWhfbDnQXNnXfCnvN99Ihlrfh8dobuwE8AjpTwMTmmgSrnJIm/jzlA7mx145vaxq0t7M51N15cRV4lDXFEVsl7LI+2jAmSWk+GoDk3hNKK4ht9TnqELpFOekEqkgHBJ+igi0R/8zuxOQfDkhr6Nn1ZDXLw3TslOXhehnW8Rn8RUPCEC0X4Nib1ROqQcGhuwE4p9UJrxrRGDBhisKkgC/Tzzb1p9Z66W/czA9MCEwCQYFKw4DAhoFAAQUpI3k5a+VsWuiBP3klPLgmIOTfacEFAKFjHTgfLFn7GIXHxEHhD07eadrAgIEAA==";

        try {
            String STORETYPE = "PKCS12";
            String STOREPASSWORD = "123456";
            String KEYPASSWORD = "123456";

            KeyStore ks = KeyStore.getInstance(STORETYPE);
            ks.load(new ByteArrayInputStream(Base64.decode(rootNew)), STOREPASSWORD.toCharArray());

            // The key manager and the trust manager factories both use the SunX509 algorithm name.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, KEYPASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(ks);

            // The library's SSL channel stalls on a TLS 1.3 handshake, so the server offers TLS 1.2.
            System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
            // It stalls too when a client resumes an earlier session, so the server issues no
            // session tickets, and ChatServer drops each cached session once its connection is open.
            System.setProperty("jdk.tls.server.enableSessionTicketExtension", "false");
            // The context is created only after the two properties above are set, so the context
            // built here sees them.
            sslContext = SSLContext.getInstance("TLS");

            // A null SecureRandom lets the provider use its default source of randomness.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a fresh server on the given port with the same SSL context and puts it in server_2.
     * Unlike performStart, it does not wait, change the buttons or touch the tray. On failure it
     * shows a dialog, writes a log line and puts the exception message in the text area.
     */
    public void restartServer(int port) {
        try {
            server_2 = new ChatServer(port, ServerUI.this);
            server_2.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            server_2.start();
            System.out.println("Server restarting on port: " + server_2.getPort());
            writeLog("Server restarting on port: " + server_2.getPort());

            prinln("Server restarting on port: " + server_2.getPort());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(ServerUI.this, "Error in restarting server", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
            writeLog("Error in restarting server");
            jTextAreaMessage.setText(ex.getLocalizedMessage());
        }
    }

    /**
     * Stop Service ends the process, and the server stops with it.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Disposing skips the close operation, so the server and the tray icon keep running, and tray
     * Open shows the window again.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
    }

    /**
     * Hide Service does the same as the restore button: the window goes away while the server and
     * the tray icon stay.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {
        dispose();
    }

    static int RE_ATTEMPT = 0;
    /**
     * Button roles: jButton1 is Start Service, jButton2 Stop Service, jButton4 the restore icon
     * and jButton5 Hide Service. All of them are built in initComponents.
     */
    public JButton jButton1;
    private JButton jButton2;
    public JButton jButton3;
    private JButton jButton4;
    public JButton jButton5;
    private JLabel jLabel1;
    public JLabel jLabelVersion;
    private JPanel jPanel1;
    private JPanel jPanelmessage;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaMessage;

    /**
     * The constructor does all the work, including starting the server, so main only creates the
     * window.
     */
    public static void main(String[] args) {
        new ServerUI();
    }

}
