/*
 * Builds the main window around one Panel, titled from the strings resource bundle, and ends the
 * process when the window is closed.
 */
package com.pritera.picker;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class App extends JFrame {

    private Panel panel1;

    public App() {
        initComponents();
        setLocationRelativeTo(null);
    }

    private void initComponents() {
        panel1 = new Panel();
        // The panel uses this frame as the parent of its help message and names dialog, so it is
        // set here before either button can be pressed.
        panel1.setAppFrame(this);
        ResourceBundle bundle = ResourceBundle.getBundle("com/pritera/picker/strings");
        setTitle(bundle.getString("title"));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        getContentPane().add(panel1, BorderLayout.CENTER);

        pack();
    }

    /** Exit the Application */
    private void exitForm(WindowEvent evt) {
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The constructor has already packed and centred the frame, so it appears at full size in
        // the middle of the screen.
        new App().show();
    }

}
