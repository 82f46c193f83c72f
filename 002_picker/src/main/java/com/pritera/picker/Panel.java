/*
 * Runs a draw of names from a "picking hat," a list in which each name appears maxPicks times. The
 * list is shown in a JList through PickerListModel and one entry is drawn per Pick press. The
 * Names button opens the modal NamesDialog, expands its names into multipleNames and refills the
 * hat from them. Pick shuffles the hat, for half a second on a 20 ms timer when fanfare is on,
 * then hands it to Picker. ItemSelectedListener receives indexes into the hat, highlights them,
 * plays a note, and removes a final selection after 500 ms. When the hat is empty the button reads
 * Reset, and the next press refills it from multipleNames.
 */
package com.pritera.picker;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class Panel extends JPanel
{
    private static Logger log = Logger.getLogger(Panel.class.getName());
    private final PickerListModel model = new PickerListModel();
    private JFrame appFrame;
    private NamesDialog namesDialog;
    private MidiChannel channel;
    /**
     * The number of copies per name. setNames reads it, so it must be set first; a value of 0
     * makes the expanded list empty.
     */
    private int maxPicks;
    /**
     * Taken from the checkbox at each Pick press, so toggling the checkbox during a pick does not
     * change that pick.
     */
    private boolean fanfare;

    private final Picker picker = new Picker();
    /**
     * The entries not yet drawn, in display order. The list model, Picker and the selection
     * listener all read this one list.
     */
    private final List<String> pickingHat = new ArrayList<String>();
    /**
     * The full expanded list, kept unchanged so that Reset can refill the hat after every entry
     * has been drawn.
     */
    private final List<String> multipleNames = new ArrayList<String>();

    public Panel()
    {
        try
        {
            // If no synthesizer is available, channel stays null, the exception is printed and
            // picks run without sound.
            Synthesizer synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            channel = synthesizer.getChannels()[9];
        }
        catch (MidiUnavailableException ex)
        {
            System.out.println(ex);
        }

        initComponents();
        // This must come after initComponents, which creates the scroll pane.
        jScrollPane1.setPreferredSize(new Dimension(500, 500));
        // Replaces the placeholder model that initComponents installs with one backed by
        // pickingHat.
        namesJList.setModel(model);
        picker.addListener(new ItemSelectedListener());
    }

    void setMaxPicks(int maxPicks){this.maxPicks = maxPicks;}
    void setNames(List<String> names)
    {
        // Example: names [Ann, Bob] with maxPicks 2 give [Ann, Ann, Bob, Bob]. addNames then
        // copies this into the hat, replacing whatever was there.
        multipleNames.clear();
        for (String name : names)
            for (int i=0; i<maxPicks; i++)
                multipleNames.add(name);
        addNames();
    }

    void begin()
    {
        // Enables Pick only if setNames left entries in the hat, so the intended call order is
        // setMaxPicks, setNames, begin.
        preparePickingHat();
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabelSelected = new JLabel();
        jScrollPane1 = new JScrollPane();
        namesJList = new JList();
        jPanelButtons = new JPanel();
        jButtonHelp = new JButton();
        jButtonNames = new JButton();
        jButtonPick = new JButton();
        fanfareCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        jLabelSelected.setFont(new Font("Serif", 1, 72));
        jLabelSelected.setHorizontalAlignment(SwingConstants.CENTER);
        // A single space rather than an empty string keeps the label one line high, so the layout
        // does not shift before the first pick.
        jLabelSelected.setText(" ");
        final ResourceBundle bundle = ResourceBundle.getBundle ("com/pritera/picker/strings");
        jLabelSelected.setToolTipText(bundle.getString("helpSelected"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 8, 4);
        add(jLabelSelected, gridBagConstraints);

        jScrollPane1.setToolTipText(bundle.getString("namesListHelp"));
        namesJList.setModel(new AbstractListModel()
       {
           String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
           public int getSize() { return strings.length; }
           public Object getElementAt(int i) { return strings[i]; }
       }
        );
        jScrollPane1.setViewportView(namesJList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);

        jButtonHelp.setMnemonic('h');
        jButtonHelp.setText(bundle.getString("helpButton"));
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
       {
           public void actionPerformed(java.awt.event.ActionEvent evt)
           {
               jButtonHelpActionPerformed(evt);
           }
       }
        );

        jPanelButtons.add(jButtonHelp);

        jButtonNames.setMnemonic('n');
        jButtonNames.setText(bundle.getString("names"));
        jButtonNames.setToolTipText(bundle.getString("namesHelp"));
        jButtonNames.addActionListener(new java.awt.event.ActionListener()
       {
           public void actionPerformed(java.awt.event.ActionEvent evt)
           {
               jButtonNamesActionPerformed(evt);
           }
       }
        );

        jPanelButtons.add(jButtonNames);

        jButtonPick.setMnemonic('p');
        jButtonPick.setText(bundle.getString("pick"));
        jButtonPick.setToolTipText(bundle.getString("pickHelp"));
        // Pick stays disabled until preparePickingHat finds entries in the hat.
        jButtonPick.setEnabled(false);
        jButtonPick.addActionListener(new java.awt.event.ActionListener()
       {
           public void actionPerformed(java.awt.event.ActionEvent evt)
           {
               jButtonPickActionPerformed(evt);
           }
       }
        );

        jPanelButtons.add(jButtonPick);

        fanfareCheckBox.setMnemonic('f');
        fanfareCheckBox.setSelected(true);
        fanfareCheckBox.setText("Fanfare");
        jPanelButtons.add(fanfareCheckBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(jPanelButtons, gridBagConstraints);

    }//GEN-END:initComponents

    private void jButtonHelpActionPerformed(ActionEvent evt)
    {
        JOptionPane.showMessageDialog(appFrame,
                ResourceBundle.getBundle ("com/pritera/picker/strings").getString("helpText"));
    }

    private void jButtonNamesActionPerformed(ActionEvent evt)
    {
        jLabelSelected.setText(" ");
        if (namesDialog == null)
            namesDialog = new NamesDialog(appFrame, true);
        // The dialog is modal, so this blocks until OK or close hides it.
        namesDialog.setVisible(true);
        // The new count is set before setNames so the expansion uses it. After a close without OK
        // the getters return the old values, and the hat is rebuilt from the same names.
        setMaxPicks(namesDialog.getMaxPicks());
        setNames(namesDialog.getNames());
        preparePickingHat();
    }

    private void jButtonPickActionPerformed(ActionEvent evt)
    {
        fanfare = fanfareCheckBox.isSelected();
        // An empty hat means the button shows Reset. This press refills the hat and restores the
        // Pick label instead of drawing.
        if (pickingHat.isEmpty())
        {
            addNames();
            preparePickingHat();
            return;
        }
        // No second pick and no new names until this pick's entry has left the hat.
        jButtonPick.setEnabled(false);
        jButtonNames.setEnabled(false);
        pickWithOptionalFanfare();
    }
    private class ShuffleAndPickListener implements ActionListener
    {
        private Timer timer;
        /**
         * Fixed when the listener is created, just before its timer starts, so shuffling lasts
         * about 500 ms from that point.
         */
        private final long startingTime = System.currentTimeMillis();

        /**
         * The timer is set after construction because a Timer needs its listener when it is
         * created.
         */
        public void setTimer(Timer timer){this.timer = timer;}

        public void actionPerformed(ActionEvent actionEvent)
        {
            // With the 20 ms delay this gives roughly 25 shuffles before the pick.
            if (System.currentTimeMillis()<startingTime+500)
                shuffle();
            else
            {
                // The timer is stopped before picking so that no later tick shuffles the hat while
                // the pick runs.
                timer.stop();
                pick();
            }
        }
    }

    /**
     * When an item is selected, play a note, select that item in <code>namesJList</code> and show it
     * in the label; a final selection is removed from the list shortly afterwards.
     */
    private class ItemSelectedListener implements Listener
    {
        public void itemSelected(final int itemIndex, boolean isFinal)
        {
            ListSelectionModel sm = namesJList.getSelectionModel();
            int midiNote = 75;
            if (channel != null)
            {
                // Turning the note off first lets a repeated selection sound again instead of
                // holding the same note.
                channel.noteOff(midiNote);
                channel.noteOn(midiNote, 127);
            }
            sm.setSelectionInterval(itemIndex, itemIndex);
            // The label shows the hat entry at the same index that is selected in the list.
            jLabelSelected.setText(pickingHat.get(itemIndex));
            if (isFinal)
            {
                // let people savor the selection for half a second, then remove the selected item from the list.
                new SwingWorker()
                {
                    protected Object doInBackground() throws Exception
                    {
                        Thread.sleep(500); return null;
                    }

                    protected void done()
                    {
                        // itemIndex was captured when the selection arrived. Pick and Names stay
                        // disabled during the wait, so those buttons cannot shuffle or refill the
                        // hat before this index is removed.
                        pickingHat.remove(itemIndex);
                        model.fireItemRemoved(itemIndex);
                        if (pickingHat.isEmpty())
                        {
                            // The next press then goes to the refill branch of
                            // jButtonPickActionPerformed.
                            jButtonPick.setText("Reset");
                        }
                        jButtonPick.setEnabled(true);
                        jButtonNames.setEnabled(true);
                    }
                }.execute();
            }
        }
    }

    private void pickWithOptionalFanfare()
    {
        if (fanfare)
        {
            // The listener is created first and receives the timer afterwards, so its tick can
            // stop the timer.
            ShuffleAndPickListener tl = new ShuffleAndPickListener();
            Timer timer = new Timer(20, tl);
            tl.setTimer(timer);
            timer.start();
        }
        else
        {
            // Without fanfare the hat gets one shuffle and the pick follows at once.
            shuffle();
            pick();
        }
    }

    /**
     * Picker gets the hat list itself on every pick, together with the fanfare setting taken at
     * the press.
     */
    private void pick(){picker.setNames(pickingHat); picker.setFanfare(fanfare); picker.pick();}

    private void preparePickingHat()
    {
        // Restores the label after a Reset and clears the last selection shown.
        jButtonPick.setText("Pick");
        jLabelSelected.setText(" ");
        // With an empty hat the Pick button's enabled state is left as it was.
        if (pickingHat.isEmpty())
            return;
        model.fireContentsChanged();
        jButtonPick.setEnabled(true);
    }

    public void shuffle()
    {
        // Only the order changes, so the whole list is redrawn through a contents-changed event.
        Collections.shuffle(pickingHat);
        model.fireContentsChanged();
    }

    private void addNames()
    {
        // Clearing and then copying means that later removals from the hat leave multipleNames
        // untouched.
        pickingHat.clear();
        pickingHat.addAll(multipleNames);
        model.fireContentsChanged();
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelSelected;
    private JScrollPane jScrollPane1;
    private JList namesJList;
    private JPanel jPanelButtons;
    private JButton jButtonHelp;
    private JButton jButtonNames;
    private JButton jButtonPick;
    private JCheckBox fanfareCheckBox;
// End of variables declaration//GEN-END:variables

    public void setAppFrame(JFrame appFrame)
    {
        // The owner for the Names dialog and the help message. Set it before those buttons are
        // used so they appear over this frame.
        this.appFrame = appFrame;
    }

    private class PickerListModel extends AbstractListModel
    {
        /**
         * Reads pickingHat directly, so every change to the hat must be followed by one of the
         * fire methods or the JList shows stale rows.
         */
        public int getSize(){return pickingHat.size();}
        public Object getElementAt(int rowIndex){return pickingHat.get(rowIndex);}

        /**
         * Reports a single removed row at index i, matching one pickingHat.remove(i).
         */
        public void fireItemRemoved(int i) { super.fireIntervalRemoved(this, i, i); }

        /**
         * Reports the whole range from 0 to the current size as changed, so the JList redraws
         * every row after a shuffle or refill.
         */
        protected void fireContentsChanged() { super.fireContentsChanged(this, 0, pickingHat.size()); }
    }

}
