/*
 * Runs the draw. It keeps the loaded names, a count of picks left per name and a picking hat
 * holding one entry per remaining pick. The Names button opens the modal NamesDialog and then
 * refills the hat from its result. Each Pick press takes one hat entry, either at once or after a
 * timed highlight run over the table with optional MIDI notes, and finished() applies it by
 * removing that entry and lowering that name's count. The table model reads names and remaining
 * directly, so each change is followed by a fireTable call. When the hat empties the Pick button
 * reads "Reset", and the next press refills the hat instead of picking.
 */
package com.pritera.picker;

import com.pritera.gui.SwingWorker;
import com.pritera.gui.barcell.BarCellRenderer;
import com.pritera.gui.barcell.BarCellValue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Panel extends JPanel {

    private static Logger log = Logger.getLogger(Panel.class.getName());

    /**
     * Replaces the DefaultTableModel set in initComponents, and reads the names, remaining and
     * namesDialog fields on every call.
     */
    private AbstractTableModel model;
    /**
     * Null until the first load; a table row index is an index into this array.
     */
    private String[] names;
    /**
     * remaining[i] is how many picks names[i] has left; it starts at maxPicks, drops by one per
     * pick and equals the number of times i appears in pickingHat.
     */
    private int[] remaining;

    public Panel() {

        // Initialize a Midi Synthesizer
        try {
            // The synthesizer is opened once per panel; if no MIDI system is available, channel
            // stays null and drawing goes on without sound.
            final Synthesizer synthesizer =
                    MidiSystem.getSynthesizer();
            synthesizer.open();
            // Field initializers, including channel = null and pickingHat, run before this
            // constructor body, so this assignment is not undone.
            channel = synthesizer.getChannels()[9];
        } catch (MidiUnavailableException ex) {
            System.out.println(ex);
        }

        initComponents();
        BarCellRenderer.setForTable(jTable1);

        model = new AbstractTableModel() {

            private String[] headings = new String[]{
                "Name", "Remaining"
            };

            private Class[] classes = new Class[]{
                String.class, BarCellValue.class
            };

            public int getColumnCount() {
                return headings.length;
            }

            @Override
            public Class getColumnClass(int columnIndex) {
                return classes[columnIndex];
            }

            @Override
            public String getColumnName(int index) {
                return headings[index];
            }

            public int getRowCount() {
                // No rows while names is null, so the table asks for no cells before names,
                // remaining and namesDialog all exist.
                return names == null ? 0 : names.length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                Object value = null;
                switch (columnIndex) {
                    case 0:
                        value = names[rowIndex];
                        break;
                    case 1:
                        // The bar gets picks left and the maximum as Doubles, for example 2 of 3
                        // after one pick at the default setting.
                        value = new BarCellValue(new Double(remaining[rowIndex]),
                                new Double(namesDialog.getMaxPicks()));
                        break;
                }

                return value;
            }
        };

        // From here the table shows this model instead of the one set in initComponents.
        jTable1.setModel(model);
        TableColumnModel columnModel = jTable1.getColumnModel();
        TableColumn column = columnModel.getColumn(1);
        // Column 1 is capped at 100 pixels, so extra width goes to the name column.
        column.setPreferredWidth(100);
        column.setMaxWidth(100);

    }

    /**
     * One row index per remaining pick: with two names and maxPicks 3 it holds [0, 0, 0, 1, 1, 1],
     * so a random entry favours names with more picks left.
     */
    private final List<Integer> pickingHat = new ArrayList<Integer>();
    /**
     * Made on the first Names press and then reused, so it keeps its text, tabs and spinner value
     * between openings.
     */
    private NamesDialog namesDialog = null;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jLabelSelected = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanelButtons = new javax.swing.JPanel();
        jButtonHelp = new javax.swing.JButton();
        jButtonNames = new javax.swing.JButton();
        jButtonPick = new javax.swing.JButton();
        fanfareCheckBox = new javax.swing.JCheckBox();
        jButtonExit = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        // Style 1 is Font.BOLD.
        jLabelSelected.setFont(new java.awt.Font("Serif", 1, 72));
        jLabelSelected.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // A single space keeps the label at text height while no name is shown, so the table below
        // does not jump when a name appears.
        jLabelSelected.setText(" ");

        ResourceBundle bundle = ResourceBundle.getBundle("com/pritera/picker/strings");
        jLabelSelected.setToolTipText(bundle.getString("helpSelected"));

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 8, 4);
        add(jLabelSelected, gridBagConstraints);

        jScrollPane1.setToolTipText(bundle.getString("namesListHelp"));

        // The constructor replaces this model as soon as initComponents returns, so these column
        // types are not the ones used at run time.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                    "Name", "Remaining"
                }) {

            Class[] types = new Class[]{
                java.lang.String.class, java.lang.Integer.class
            };
            boolean[] canEdit = new boolean[]{
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(jTable1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);

        jButtonHelp.setMnemonic('h');
        jButtonHelp.setText(bundle.getString("helpButton"));

        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanelButtons.add(jButtonHelp);

        jButtonNames.setMnemonic('n');
        jButtonNames.setText(bundle.getString("names"));
        jButtonNames.setToolTipText(bundle.getString("namesHelp"));

        jButtonNames.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNamesActionPerformed(evt);
            }
        });

        jPanelButtons.add(jButtonNames);

        jButtonPick.setMnemonic('p');
        jButtonPick.setText(bundle.getString("pick"));
        jButtonPick.setToolTipText(bundle.getString("pickHelp"));
        // Stays disabled until preparePickingHat has loaded at least one name.
        jButtonPick.setEnabled(false);

        jButtonPick.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPickActionPerformed(evt);
            }
        });

        jPanelButtons.add(jButtonPick);

        fanfareCheckBox.setMnemonic('f');
        // Checked by default, so a pick runs the highlight sequence unless the user turns it off.
        fanfareCheckBox.setSelected(true);
        fanfareCheckBox.setText("Fanfare");
        jPanelButtons.add(fanfareCheckBox);

        jButtonExit.setMnemonic('x');
        jButtonExit.setText(bundle.getString("exitButton"));

        jButtonExit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExitActionPerformed(evt);
            }
        });

        jPanelButtons.add(jButtonExit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanelButtons, gridBagConstraints);

    }//GEN-END:initComponents

    private void jButtonExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExitActionPerformed
        System.exit(0);
    }//GEN-LAST:event_jButtonExitActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed


        // The app frame is the parent, so the help text is shown over the main window.
        javax.swing.JOptionPane.showMessageDialog(getAppFrame(),
                java.util.ResourceBundle.getBundle("com/pritera/picker/strings").getString("helpText"));
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonNamesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNamesActionPerformed

        jLabelSelected.setText(" ");

        if (namesDialog == null) {
            // Modal with the app frame as parent, so the call below blocks until the dialog is
            // hidden.
            namesDialog = new NamesDialog(getAppFrame(), true);
        }

        namesDialog.show();
        // Runs after every opening, even one closed without OK; the last accepted names are then
        // reloaded and every count starts again at maxPicks.
        preparePickingHat();

    }//GEN-LAST:event_jButtonNamesActionPerformed

    private void jButtonPickActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPickActionPerformed

        // If the picking hat is empty, set it up
        if (pickingHat.size() == 0) {
            preparePickingHat();
            return;
        }

        // Pick a name
        final ListSelectionModel sm = jTable1.getSelectionModel();

        // construct() picks a row index and updates the table only through invokeAndWait;
        // finished() then applies the pick, reading that index through getValue().
        final SwingWorker worker = new SwingWorker() {

            public Object construct() {

                // Every highlight sounds this same note.
                int midiNote = 75;

                if (!fanfareCheckBox.isSelected()) {
                    // Without the fanfare the pick is immediate and weighted by picks left: from
                    // [0, 0, 1], row 0 is chosen two times in three.
                    return pickingHat.get((int) (Math.random() * pickingHat.size()));
                }
                // With one entry left the result is fixed, so no sequence is run.
                if (pickingHat.size() == 1) {
                    return pickingHat.get(0);
                }

                // The first pause after a highlight is between 0 and 99 ms.
                long sleepTime = (int) (100.0 * Math.random());
                long highSleepTime = 400;
                // Duplicates collapse, so each distinct row gets one highlight per round
                // whatever its remaining count. The rounds start at a random row, so any row can
                // be the 7th to 9th highlight.
                List<Integer> rows = new ArrayList<Integer>(new HashSet<Integer>(pickingHat));
                Collections.rotate(rows, (int) (Math.random() * rows.size()));

                for (;;) {

                    // The outer loop repeats rounds until the delay limit is passed.
                    for (final Integer row : rows) {

                        // No sound when the synthesizer could not be opened
                        if (channel != null) {
                            // Velocity 127 is the top of MIDI's 0 to 127 range.
                            channel.noteOn(midiNote, 127);
                        }

                        try {
                            // The row is highlighted 80 ms after its note starts.
                            Thread.sleep(80);
                        } catch (InterruptedException ex) {
                        }

                        try {

                            // invokeAndWait changes the selection and label on the event thread
                            // and waits until that is done, so the pause below starts only after
                            // the row is updated.
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    sm.setSelectionInterval(row, row);
                                    jLabelSelected.setText(names[row]);
                                }
                            });

                        } catch (InterruptedException ex) {
                            log.log(Level.SEVERE, null, ex);
                        } catch (InvocationTargetException ex) {
                            log.log(Level.SEVERE, null, ex);
                        }

                        try {
                            // The pause grows with each step, so the highlight slows down before
                            // it stops.
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ex) {
                        }

                        if (channel != null) {
                            channel.noteOff(midiNote);
                        }

                        sleepTime += 50;

                        // From a start of 0 the sleepTime values after each step are 50, 100 …
                        // 450, so the 9th step stops; from 99 they are 149 … 449, so the 7th does.
                        if (sleepTime > highSleepTime) {
                            // The row returned is the one last highlighted, which is already on
                            // screen when the sequence ends.
                            return row;
                        }
                    }
                }
            }

            public void finished() {
                // getValue() holds construct's Integer result.
                Integer selectedNameItem = (Integer) getValue();

                sm.setSelectionInterval(selectedNameItem, selectedNameItem);

                // The argument is an Integer, so List.remove(Object) takes out one matching entry
                // instead of removing by position.
                pickingHat.remove(selectedNameItem);
                if (pickingHat.size() == 0) {
                    // The next press then refills the hat, as the check at the top of the Pick
                    // handler shows.
                    jButtonPick.setText("Reset");
                }

                jLabelSelected.setText(names[selectedNameItem]);
                remaining[selectedNameItem]--;
                // Redraws only the picked row, whose bar now shows one pick fewer.
                model.fireTableRowsUpdated(selectedNameItem, selectedNameItem);
                // Both buttons were disabled before the worker started and come back only once the
                // pick is applied.
                jButtonPick.setEnabled(true);
                jButtonNames.setEnabled(true);
            }
        };

        // No second draw and no new names until this draw is applied.
        jButtonPick.setEnabled(false);
        jButtonNames.setEnabled(false);
        // Returns without waiting; the buttons stay disabled until finished() runs.
        worker.start();
    }//GEN-LAST:event_jButtonPickActionPerformed

    /**
     * Rebuilds names, remaining and the hat from the dialog's last accepted list, and always shows
     * "Pick" with a blank name.
     */
    private void preparePickingHat() {
        jButtonPick.setText("Pick");
        jLabelSelected.setText(" ");
        List<String> fetchedNames = namesDialog.getNames();
        // An empty list keeps the current names, counts and hat, so a dialog left with no names
        // does not wipe an earlier draw.
        if (fetchedNames.size() > 0) {
            pickingHat.clear();
            // Copied into an array, so later OKs in the dialog do not change the names shown until
            // this method runs again.
            names = fetchedNames.toArray(new String[fetchedNames.size()]);
            remaining = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // maxPicks is at least 1 after an OK, so every name gets at least one hat entry.
                remaining[i] = namesDialog.getMaxPicks();
                for (int j = 0; j < namesDialog.getMaxPicks(); j++) {
                    pickingHat.add(new Integer(i));
                }
            }

            // Row count and every cell may have changed, so the whole table is redrawn.
            model.fireTableDataChanged();
            jButtonPick.setEnabled(names.length > 0);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox fanfareCheckBox;
    private javax.swing.JButton jButtonExit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonNames;
    private javax.swing.JButton jButtonPick;
    private javax.swing.JLabel jLabelSelected;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    // End of variables declaration//GEN-END:variables
    private JFrame appFrame;

    public JFrame getAppFrame() {
        return appFrame;
    }

    public void setAppFrame(JFrame appFrame) {
        // App sets this right after building the panel, before any button can be pressed.
        this.appFrame = appFrame;
    }
    /**
     * Stays null when the synthesizer could not be opened; every note call checks for that first.
     */
    private MidiChannel channel = null;
}
