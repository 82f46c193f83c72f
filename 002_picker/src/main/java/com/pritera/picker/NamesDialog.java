/*
 * A modal dialog that collects a list of names and how many times each may be picked. The text
 * comes from typing in the text area, pasting from the clipboard, or opening a file through
 * NamesManager. A file with sections is shown as one tab per section, and OK then reads the
 * selected tab's section data instead of the text area. OK splits the chosen text into names,
 * reads the spinner and hides the dialog. Closing the window only hides it and leaves names and
 * maxPicks as they were. The caller reads getNames and getMaxPicks after its setVisible(true) call
 * returns, which for a modal dialog is once the dialog is hidden.
 */
package com.pritera.picker;

import com.pritera.gui.JwsClipboardUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

public class NamesDialog extends JDialog
{
    private JTabbedPane tabbedPane;
    private final String lineSep = System.getProperty("line.separator");
    /**
     * getNames hands out this same instance every time, and each OK clears and refills it, so a
     * caller that keeps the reference sees later changes.
     */
    private final List<String> names = new ArrayList<String>();

    /**
     * Stays 0 until the first OK, because closing the window never sets it.
     */
    private int maxPicks;

    /**
     * Holds the last opened file; whether its sections list is empty decides if OK reads the text
     * area or a tab.
     */
    private final NamesManager namesManager = new NamesManager();
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaNames;
    private JSpinner maxPicksSpinner;
    private JMenu menuEdit;
    private JMenuItem menuEditPaste;
    private JMenu menuFile;
    private JPanel namesPanel;
    private JMenuItem openMenu;

    public NamesDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // Runs after pack() in initComponents so the dialog is centered on the owner frame, or on
        // the screen when the parent is null.
        setLocationRelativeTo(parent);
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel2 = new JLabel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        maxPicksSpinner = new JSpinner();
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        namesPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextAreaNames = new JTextArea();
        jMenuBar1 = new JMenuBar();
        menuFile = new JMenu();
        openMenu = new JMenuItem();
        menuEdit = new JMenu();
        menuEditPaste = new JMenuItem();

        ResourceBundle bundle = ResourceBundle.getBundle ("com/pritera/picker/strings");
        setTitle(bundle.getString("namesTitle"));
        // Closing from the window frame only hides the dialog, so the same instance can be shown
        // again with its text still in place.
        addWindowListener(new java.awt.event.WindowAdapter()
      {
          public void windowClosing(java.awt.event.WindowEvent evt)
          {
              closeDialog(evt);
          }
      }
        );

        getContentPane().setLayout(new GridBagLayout());

        jLabel2.setText(bundle.getString("namesInstructions"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel1.setText(bundle.getString("maxTimesEach"));
        jPanel1.add(jLabel1);

        // Starts at 3 with a minimum of 1, no maximum and a step of 1, so the value is always an
        // Integer of at least 1, which the cast in the OK handler relies on.
        maxPicksSpinner.setModel(new SpinnerNumberModel(3, 1, null, 1));
        jPanel1.add(maxPicksSpinner);

        // The rows are: instructions at the default position in row 0, the names area in row 1,
        // the spinner row in 2 and OK in 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 4, 0);
        getContentPane().add(jPanel1, gridBagConstraints);

        jButtonOK.setMnemonic('o');
        jButtonOK.setText(bundle.getString("ok"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(java.awt.event.ActionEvent evt)
          {
              jButtonOKActionPerformed(evt);
          }
      }
        );

        jPanel2.add(jButtonOK);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        getContentPane().add(jPanel2, gridBagConstraints);

        namesPanel.setPreferredSize(new java.awt.Dimension(300, 400));
        namesPanel.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setViewportView(jTextAreaNames);

        namesPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the names area has weights, so it alone grows when the dialog is resized.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(namesPanel, gridBagConstraints);

        menuFile.setMnemonic('f');
        menuFile.setText(bundle.getString("file"));

        openMenu.setMnemonic('o');
        openMenu.setText(bundle.getString("open"));
        openMenu.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(java.awt.event.ActionEvent evt)
          {
              openMenuActionPerformed(evt);
          }
      }
        );

        menuFile.add(openMenu);

        jMenuBar1.add(menuFile);

        menuEdit.setMnemonic('e');
        menuEdit.setText(bundle.getString("edit"));

        menuEditPaste.setText(bundle.getString("paste"));
        menuEditPaste.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(java.awt.event.ActionEvent evt)
          {
              menuEditPasteActionPerformed(evt);
          }
      }
        );

        menuEdit.add(menuEditPaste);

        jMenuBar1.add(menuEdit);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    private void openMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuActionPerformed
        // Only a load that produced contents changes the view. Otherwise the text area or tabs
        // stay as they were.
        namesManager.getFileContentsWithJnlp();
        if (namesManager.hasContents())
        {
            // The tabs of a file opened before give way to this file's.
            if (tabbedPane != null)
            {
                // The text area is put back first, so a file without sections that follows one
                // with sections is shown in the text area again.
                namesPanel.remove(tabbedPane);
                namesPanel.add(jScrollPane1, BorderLayout.CENTER);
                namesPanel.repaint();
            }
            if  (!namesManager.sections().isEmpty())
            {
                // For a file with sections, a new tab pane takes the text area's place, and the
                // file text is not copied into the text area.
                namesPanel.remove(jScrollPane1);
                tabbedPane = new JTabbedPane();
                namesPanel.add(tabbedPane, BorderLayout.CENTER);
                addTabs(namesManager.sections());
            }
            else
                jTextAreaNames.setText(namesManager.fileContents());
        }
    }//GEN-LAST:event_openMenuActionPerformed

    private void addTabs(List<NamesManager.Section> sections)
    {
        for (NamesManager.Section section : sections)
        {
            // Each tab gets its own text area filled from the section. OK takes the selected
            // section's data from namesManager, not the text shown in this area.
            tabbedPane.addTab(section.title(), new JScrollPane(new JTextArea(section.data())));
        }
    }

    private void menuEditPasteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuEditPasteActionPerformed
        try
        {
            // The pasted string replaces the whole text rather than being inserted at the caret.
            // If reading the clipboard throws, the trace is printed and the text is left
            // unchanged.
            jTextAreaNames.setText(JwsClipboardUtil.getStringFromJwsOrSystemClipboard());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }//GEN-LAST:event_menuEditPasteActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    {
        String text;
        // The tab index is used as an index into sections because addTabs adds the tabs in the
        // same order as the sections list. For example, with tabs A and B and B selected, index 1
        // gives B's data.
        if (namesManager.sections().isEmpty())
            text = jTextAreaNames.getText();
        else
            text = namesManager.sections().get(tabbedPane.getSelectedIndex()).data();
        // Each OK replaces the previous list. Splitting is at "\n" or "\r\n", blank lines are
        // skipped, names are kept untrimmed, and duplicates are kept. Empty or all-blank text gives
        // an empty list.
        names.clear();
        // Example: "Ann\r\n\r\n Bob \nAnn" gives the three names "Ann", " Bob " and "Ann".
        if (text.trim().length() > 0)
            for (String name : text.split("\r?\n"))
                if (name.trim().length() > 0)
                    names.add(name);
        // The spinner model holds Integers with a minimum of 1, so this cast always gets a value
        // of at least 1.
        maxPicks = (Integer)maxPicksSpinner.getValue();
        // Hiding the dialog lets the caller's modal setVisible(true) return, and the caller then
        // reads the getters.
        setVisible(false);
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Closes the dialog
     */
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        // Unlike OK, this leaves names and maxPicks unchanged, so the caller gets the previous
        // values, which are an empty list and 0 before any OK.
        setVisible(false);
    }//GEN-LAST:event_closeDialog

    public int getMaxPicks(){return maxPicks;}
    public List<String> getNames(){return names;}
}
