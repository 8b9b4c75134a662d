package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Answers the program's dialogs as a user would, one step per dialog, in order, on a background
 * thread. A step is the text of the button to press: "pin:1234" types the PIN into the password
 * prompt and presses OK; "row:Sign" selects the first table row and presses Sign. Each step acts
 * on the first showing window, not yet answered, that has that button. The texts of the labels
 * of answered windows are collected.
 */
public final class Dialogs extends Thread {

    private final String[] steps;
    private final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    public final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    private Dialogs(String[] steps) {
        this.steps = steps;
        setDaemon(true);
    }

    public static Dialogs answer(String... steps) {
        Dialogs dialogs = new Dialogs(steps);
        dialogs.start();
        return dialogs;
    }

    @Override
    public void run() {
        try {
            for (String step : steps) {
                String button = step.substring(step.indexOf(':') + 1);
                if (step.startsWith("pin:")) {
                    button = "OK";
                }
                Window window = waitFor(button);
                answered.add(window);
                collectLabels(window);
                String pressed = button;
                SwingUtilities.invokeLater(() -> {
                    if (step.startsWith("pin:")) {
                        find(window, JPasswordField.class, null).setText(step.substring(4));
                    } else if (step.startsWith("row:")) {
                        find(window, JTable.class, null).setRowSelectionInterval(0, 0);
                    }
                    find(window, AbstractButton.class, pressed).doClick(0);
                });
            }
        } catch (InterruptedException ex) {
            return;
        }
    }

    private Window waitFor(String button) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !answered.contains(window) && find(window, AbstractButton.class, button) != null) {
                    Thread.sleep(300);
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no dialog with " + button);
    }

    private void collectLabels(Component component) {
        if (component instanceof JLabel && ((JLabel) component).getText() != null) {
            seen.add(((JLabel) component).getText());
        }
        if (component instanceof JTable) {
            seen.add(((JTable) component).getColumnName(0));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectLabels(child);
            }
        }
    }

    private static <T> T find(Component component, Class<T> type, String text) {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
