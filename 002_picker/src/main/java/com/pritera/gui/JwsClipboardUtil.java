package com.pritera.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * Reads the clipboard's text through the Web Start host's ClipboardService, or from the system
 * clipboard when that service is unavailable.
 */
public class JwsClipboardUtil
{
    /**
     * Throws what it meets: UnsupportedFlavorException when the clipboard holds no text.
     */
    public static String getStringFromJwsOrSystemClipboard() throws UnsupportedFlavorException, IOException
    {
        Transferable contents;
        try
        {
            ClipboardService cs = (ClipboardService) ServiceManager.lookup(ClipboardService.class.getName());
            contents = cs.getContents();
        }
        catch (UnavailableServiceException e)
        {
            contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        }
        return (String) contents.getTransferData(DataFlavor.stringFlavor);
    }
}
