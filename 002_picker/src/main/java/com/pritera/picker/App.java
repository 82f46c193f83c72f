/*
 * Builds the main window around a single Panel, gives the panel this frame as the owner for its
 * dialogs, and takes its title from the strings bundle. main shows the window and ends the program
 * when it closes. Callers of the three pass-through methods should set maxPicks before names.
 */
package com.pritera.picker;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class App extends JFrame
{
    private Panel panel1;

    public App()
    {
        initComponents();
        // This runs after pack() in initComponents, so the size is known and a null argument
        // centers the window on the screen.
        setLocationRelativeTo(null);
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        panel1 = new Panel();
        panel1.setAppFrame(this);
        ResourceBundle bundle = ResourceBundle.getBundle ("com/pritera/picker/strings");
        setTitle(bundle.getString("title"));
        getContentPane().add(panel1, BorderLayout.CENTER);
        pack();
    }

    public static void main(String args[])
    {
        App app = new App();
        app.setDefaultCloseOperation(EXIT_ON_CLOSE);
        app.setVisible(true);
    }

    public void setNames(List<String> names){panel1.setNames(names);}

    public void setMaxPicks(int maxPicks){panel1.setMaxPicks(maxPicks);}

    public void begin(){panel1.begin();}
}
