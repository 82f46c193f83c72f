/*
 * Collects the names to draw from and how many times each may be picked. Names come from the text
 * area, typed or pasted from the clipboard, or from a file opened through the JNLP file service; a
 * file whose first char is ':' is split into titled sections, each shown as its own tab. Pressing
 * OK copies the non-blank lines of the text area, or of the selected section when sections are
 * loaded, into names, stores the spinner value as maxPicks and hides the dialog. Callers read
 * getNames and getMaxPicks after the modal dialog returns, and both keep their values until the
 * next OK.
 */
package com.pritera.picker;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class NamesDialog extends javax.swing.JDialog {

    /**
     * Null until a sectioned file is loaded; it then stands in namesPanel in place of
     * jScrollPane1, and a later plain file swaps the two back.
     */
    private JTabbedPane tabbedPane;
    /** Joins the lines of the sample sections. */
    private final String lineSep = System.getProperty("line.separator");

    /** Creates new form NamesDialog */
    public NamesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel2 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        maxPicksSpinner = new javax.swing.JSpinner();
        jPanel2 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        namesPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaNames = new javax.swing.JTextArea();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        openMenu = new javax.swing.JMenuItem();
        menuEdit = new javax.swing.JMenu();
        menuEditPaste = new javax.swing.JMenuItem();

        final ResourceBundle bundle = ResourceBundle.getBundle("com/pritera/picker/strings");
        setTitle(bundle.getString("namesTitle"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        jLabel2.setText(bundle.getString("namesInstructions"));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel1.setText(bundle.getString("maxTimesEach"));
        jPanel1.add(jLabel1);

        // Starts at 3, steps by 1 and has a floor of 1 but no upper bound, so every name loaded on
        // OK can be picked at least once.
        maxPicksSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(3), Integer.valueOf(1), null, Integer.valueOf(1)));
        jPanel1.add(maxPicksSpinner);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 4, 0);
        getContentPane().add(jPanel1, gridBagConstraints);

        jButtonOK.setMnemonic('o');
        jButtonOK.setText(bundle.getString("ok"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanel2.add(jButtonOK);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        getContentPane().add(jPanel2, gridBagConstraints);

        namesPanel.setPreferredSize(new java.awt.Dimension(300, 400));
        namesPanel.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setViewportView(jTextAreaNames);

        namesPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(namesPanel, gridBagConstraints);

        menuFile.setMnemonic('f');
        menuFile.setText(bundle.getString("file"));
        openMenu.setMnemonic('o');
        openMenu.setText(bundle.getString("open"));
        openMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuActionPerformed(evt);
            }
        });

        menuFile.add(openMenu);

        jMenuBar1.add(menuFile);

        menuEdit.setMnemonic('e');
        menuEdit.setText(bundle.getString("edit"));
        menuEditPaste.setText(bundle.getString("paste"));
        menuEditPaste.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuEditPasteActionPerformed(evt);
            }
        });

        menuEdit.add(menuEditPaste);

        jMenuBar1.add(menuEdit);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    private void openMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openMenuActionPerformed

        // Null comes back when the file dialog is cancelled, the file is empty or reading fails,
        // and then the current names and tabs stay as they were. A non-null result has at least
        // one char, so charAt(0) below cannot run past the end.
        String fileContents = getFileContents();
        if (fileContents != null) {
            // A file opened replaces the sections and tabs of one opened before.
            sections.clear();
            // Puts the plain text area back in view, so a plain file opened after a sectioned one
            // is shown where the user can see it.
            if (tabbedPane != null) {
                namesPanel.remove(tabbedPane);
                namesPanel.add(jScrollPane1, BorderLayout.CENTER);
                namesPanel.repaint();
            }
            // Section list or simple names list?
            if (fileContents.charAt(0) == ':') {

                // For ":Math\nAlex\nBlair\n:Science\nCasey\nDrew" the split gives "",
                // "Math\nAlex\nBlair\n" and "Science\nCasey\nDrew"; the blank first piece is
                // skipped, leaving two sections.
                for (String sectionData : fileContents.split(":")) {
                    if (sectionData.trim().length() > 0) {
                        sections.add(new Section(sectionData));
                    }
                }

                namesPanel.remove(jScrollPane1);
                // A new tab pane is built on each sectioned load, so no tabs from an earlier file
                // remain.
                tabbedPane = new JTabbedPane();
                namesPanel.add(tabbedPane, BorderLayout.CENTER);

                // Tabs are added in list order, so a tab's index is also its section's index,
                // which the OK handler relies on.
                addTabs();

            } else {

                // Sections are empty on this branch, so OK reads the names from this text area.
                jTextAreaNames.setText(fileContents);
            }
        }

    }//GEN-LAST:event_openMenuActionPerformed

    /**
     * One titled block of a sectioned file: the title labels its tab and the data supplies the
     * names when that tab is selected on OK.
     */
    private class Section {

        private final String title;
        private final String data;

        /**
         * The title is the text before the first line end, "\n" or "\r\n" on any platform, and the
         * data is everything after it. The piece must contain a line end, because without one
         * indexOf gives -1 and substring throws.
         */
        Section(String sectionData) {
            int i = sectionData.indexOf('\n');
            // The trim also drops the '\r' of a "\r\n" line end, so a title reads the same on any
            // platform.
            title = sectionData.substring(0, i).trim();
            data = sectionData.substring(i + 1);
        }

        public String getData() {
            return data;
        }

        public String getTitle() {
            return title;
        }
    }
    /**
     * Filled only by the OK handler; getNames hands out this same list, so a caller that keeps it
     * sees it cleared and refilled on each later OK.
     */
    private final List<String> names = new ArrayList<String>();
    /**
     * Zero until the first OK, after which it is at least 1 because of the spinner's floor.
     */
    private int maxPicks;
    /**
     * Empty means the text area is the source of names; non-empty means a tab pane shows one tab
     * per entry, in the same order.
     */
    private final List<Section> sections = new ArrayList<Section>();

    private void addTabs() {
        for (Section section : sections) {
            // Each tab shows its section's data in a new text area inside its own scroll pane.
            tabbedPane.addTab(section.getTitle(), new JScrollPane(new JTextArea(section.getData())));
        }
    }

    /**
     * Returns the whole chosen file as a String decoded with the platform default charset, sample
     * sections when the file service cannot be looked up, or null otherwise.
     */
    private String getFileContents() {
        String fileContents = null;
        try {
            // ServiceManager.lookup throws UnavailableServiceException when no JNLP file service
            // exists, which sends control to the sample sections below.
            FileOpenService fos = (FileOpenService) ServiceManager.lookup(FileOpenService.class.getName());

            // No start folder and no extension filter are given; a null result is treated as no
            // file chosen.
            FileContents fileContentsObject = fos.openFileDialog(null, null);
            if (fileContentsObject != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileContentsObject.getInputStream()));
                long dataLength = fileContentsObject.getLength();
                // A zero-length file leaves fileContents null, so the caller changes nothing.
                if (dataLength > 0) {
                    // The buffer is sized from the file's byte length, and no more chars than
                    // bytes are decoded from it. Reads go on until the end of the file.
                    char[] buf = new char[(int) dataLength];
                    int length = 0;
                    int n;
                    // Each read fills from the current offset, stopping when the buffer is full or
                    // read returns -1. A 10-byte UTF-8 file holding two 2-byte chars decodes to 8
                    // chars; the next read returns -1, so length ends at 8 and the spare slots are
                    // left out.
                    while (length < buf.length && (n = bufferedReader.read(buf, length, buf.length - length)) > 0) {
                        length += n;
                    }
                    fileContents = new String(buf, 0, length);
                }
                bufferedReader.close();
            }

        } catch (UnavailableServiceException e) {
            // Sample sections when the file service is unavailable
            fileContents = ":Math" + 
                            lineSep + "Alex" + lineSep + "Blair"+
                            lineSep + ":Science" +
                            lineSep + "Casey" + lineSep + "Drew";

        } catch (java.io.IOException e) {
            // An IOException while reading leaves fileContents null; one thrown by close after a
            // full read still returns the text.
            e.printStackTrace();
        }
        return fileContents;

    }

    /**
     * Replaces the text area's contents with the clipboard's text, read through the JNLP clipboard
     * service.
     */
    private void menuEditPasteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuEditPasteActionPerformed

        try {
            // When no clipboard service can be looked up, the exception is caught below and
            // nothing happens.
            ClipboardService cs = (ClipboardService) ServiceManager.lookup(ClipboardService.class.getName());
            Transferable tr = cs.getContents();
            // Clipboard contents with no plain-text form are ignored.
            if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {

                try {
                    String s = (String) tr.getTransferData(DataFlavor.stringFlavor);
                    // Pasted text goes into the plain text area; while section tabs are shown, OK
                    // still reads the selected tab.
                    jTextAreaNames.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (UnavailableServiceException e) {
        }
    }//GEN-LAST:event_menuEditPasteActionPerformed

    /**
     * Turns the chosen text into names and stores maxPicks; the caller only sees the result once
     * the dialog is hidden.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        final String text;
        if (sections.size() == 0) {
            text = jTextAreaNames.getText();
        } else {
            // The tab index picks the matching section because addTabs added the tabs in list
            // order.
            text = sections.get(tabbedPane.getSelectedIndex()).getData();
        }

        // Cleared first, so blank input leaves an empty list, which the caller can test to skip
        // reloading.
        names.clear();
        if (text.trim().length() > 0) {
            // Accepts "\n" and "\r\n" line ends. "Alex\r\n\r\nBlair" splits into "Alex", "" and
            // "Blair", and the blank line is dropped, giving two names.
            for (String name : text.split("\r?\n")) {
                if (name.trim().length() > 0) {
                    // The line is stored untrimmed, so leading or trailing spaces stay part of the
                    // name.
                    names.add(name);
                }
            }
        }

        // The spinner's SpinnerNumberModel was built with Integer values, so the cast holds.
        maxPicks = (Integer) maxPicksSpinner.getValue();
        // Hiding the dialog lets the caller's modal show() return and read the new values.
        setVisible(false);
    }//GEN-LAST:event_jButtonOKActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Closing without OK leaves names and maxPicks as the last OK set them.
        setVisible(false);
    }//GEN-LAST:event_closeDialog
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaNames;
    private javax.swing.JSpinner maxPicksSpinner;
    private javax.swing.JMenu menuEdit;
    private javax.swing.JMenuItem menuEditPaste;
    private javax.swing.JMenu menuFile;
    private javax.swing.JPanel namesPanel;
    private javax.swing.JMenuItem openMenu;
    // End of variables declaration//GEN-END:variables

    public int getMaxPicks() {
        return maxPicks;
    }

    public List<String> getNames() {
        // The live list, not a copy; it changes whenever OK is pressed again.
        return names;
    }
}
