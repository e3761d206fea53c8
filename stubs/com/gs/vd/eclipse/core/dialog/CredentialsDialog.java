/*
 * Stand-in for the maker's credentials dialog, which no registry serves. It edits the user name and
 * password kept in the host's child node of the given secure storage node.
 */
package com.gs.vd.eclipse.core.dialog;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CredentialsDialog extends Dialog {

	private final ISecurePreferences node;
	private final String host;
	private Text username;
	private Text password;

	public CredentialsDialog(Shell parentShell, ISecurePreferences node, String host) {
		super(parentShell);
		this.node = node;
		this.host = host;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(host);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		username = field(area, "User name:", SWT.BORDER, "username"); //$NON-NLS-1$ //$NON-NLS-2$
		password = field(area, "Password:", SWT.BORDER | SWT.PASSWORD, "password"); //$NON-NLS-1$ //$NON-NLS-2$
		return area;
	}

	private Text field(Composite area, String label, int style, String key) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		try {
			if (node.nodeExists(host)) {
				text.setText(node.node(host).get(key, "")); //$NON-NLS-1$
			}
		} catch (StorageException e) {
			// left empty: the stored value can't be read
		}
		return text;
	}

	@Override
	protected void okPressed() {
		ISecurePreferences hostNode = node.node(host);
		try {
			// not encrypted: no password provider is installed
			hostNode.put("username", username.getText(), false); //$NON-NLS-1$
			hostNode.put("password", password.getText(), false); //$NON-NLS-1$
			hostNode.flush();
		} catch (StorageException | IOException e) {
			MessageDialog.openError(getShell(), host, e.getMessage());
			return;
		}
		super.okPressed();
	}
}
