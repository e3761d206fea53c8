/*
 * Preference page that edits the connection settings in the plugin's preference store: protocol,
 * host, port and two timeouts, plus a read-only plugin version and a button that opens a
 * credentials dialog for the typed host. The workbench hands itself over in init before
 * createFieldEditors runs, and that method depends on it. The host format is enforced in two
 * places through isHost: in checkState when the whole page is validated, and in propertyChange for
 * feedback as the user types. Changing the host, protocol or port also shows a warning, because
 * the client reads those three only when it is constructed.
 */
package com.vd.cc.eclipse.client.rest.preferences;

import com.gs.vd.eclipse.core.dialog.CredentialsDialog;
import com.vd.cc.eclipse.client.rest.Activator;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.jenerateit.util.StringTools;

public class CloudConnectorPropertyPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IWorkbench workbench = null;

	private StringFieldEditor			pluginVersion			= null;
	private ComboFieldEditor			protocol				= null;
	private StringFieldEditor			host				= null;
	private IntegerFieldEditor			port					= null;
	private IntegerFieldEditor			connectTimeout			= null;
	private IntegerFieldEditor			readTimeout		= null;


	public CloudConnectorPropertyPage() {
		// FLAT leaves each editor to lay itself out; binding the store here makes every editor
		// load and save under the Initializer keys.
		super(FLAT);

		setPreferenceStore(Activator.getDefault().getPreferenceStore());

		setDescription(Messages.DebugServerPage_0);
	}



	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {

		IWorkbenchHelpSystem help = workbench.getHelpSystem();

		Composite parent = getFieldEditorParent();

		
		
		pluginVersion = new StringFieldEditor(Initializer.PLUGIN_VERSION, Messages.DebugServerPage_1, parent);
		addField(pluginVersion);
		// Disabled, so the field only displays the version and the user cannot edit it.
		pluginVersion.setEnabled(false, parent);
		

		// Each entry is a label/value pair, and the second element is what gets stored, so the
		// store holds exactly "http" or "https".
		protocol = new ComboFieldEditor(Initializer.PROTOCOL, Messages.DebugServerPage_2, new String[][] {{"http", "http"}, {"https", "https"}}, parent); //$NON-NLS-1$ //$NON-NLS-2$
		addField(protocol);
		protocol.setEnabled(true, parent);

		
		host = new StringFieldEditor(Initializer.HOST, Messages.DebugServerPage_7, StringFieldEditor.UNLIMITED, StringFieldEditor.VALIDATE_ON_KEY_STROKE, parent);
		addField(host);
		host.setEnabled(true, parent);
		// The editor itself rejects only an empty host; any other ill-formed host is caught by
		// isHost.
		host.setEmptyStringAllowed(false);

		
		port = new IntegerFieldEditor(Initializer.PORT, Messages.DebugServerPage_8, parent);
		addField(port);
		port.setEmptyStringAllowed(false);
		// A TCP port is 1 to 65535; any other value makes the page invalid.
		port.setValidRange(1, 65535);
		port.setEnabled(true, parent);

		
		connectTimeout = new IntegerFieldEditor(Initializer.CONNECT_TIMEOUT, Messages.DebugServerPage_9, parent);
		addField(connectTimeout);
		connectTimeout.setEnabled(true, parent);
		
		readTimeout = new IntegerFieldEditor(Initializer.READ_TIMEOUT, Messages.DebugServerPage_10, parent);
		addField(readTimeout);

		// add 'Access data' button
		final Button accessData = new Button(parent, SWT.PUSH | SWT.BORDER);
		accessData.setText(Messages.DebugServerPage_11);
		accessData.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the host text as currently typed, which may not be applied yet,
				// while the client looks credentials up under the host stored in the preferences.
				CredentialsDialog cd = new CredentialsDialog(getShell(), Activator.getDefault().getCredentialsNode(), host.getStringValue());
				cd.open();
			}
		});
		host.getTextControl(parent).addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The button stays usable only while StringTools.isText accepts the host text; the
				// call just after this listener sets the starting state before any typing.
				accessData.setEnabled(StringTools.isText(host.getStringValue()));
			}
		});
		accessData.setEnabled(StringTools.isText(host.getStringValue()));

		readTimeout.setEnabled(true, parent);
	}



	@Override
	public void init(IWorkbench workbench) {
		this.workbench = workbench;
	}
	
	private static final Pattern IP = Pattern.compile(
    	  "^"
		+ "(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
		+ "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"
		+ "$");
	/**
	 * Dot-separated labels that start with a letter, end with a letter or digit and may contain
	 * hyphens in between: "my-host.example" matches, while "-a", "a-", "a..b" and "host_1" do not.
	 */
	private static final Pattern HOST_NAME = Pattern.compile(
	        "^(([a-zA-Z]" +
	        "|[a-zA-Z][a-zA-Z0-9\\-]*" +
	        "[a-zA-Z0-9])\\.)*" +
	        "([A-Za-z]" +
	        "|[A-Za-z][A-Za-z0-9\\-]*" +
	        "[A-Za-z0-9])$");
	
	
	private static boolean isHost(String value) {
		return IP.matcher(value).matches() || HOST_NAME.matcher(value).matches();
	}

	/**
	 * The host editor itself rejects only an empty host, so its format is checked here as well;
	 * otherwise another editor turning valid would make the page valid despite an ill-formed host.
	 */
	@Override
	protected void checkState() {
		super.checkState();
		// isValid is tested after super so an error already reported by another editor is kept,
		// and host is null until createFieldEditors has run.
		if (isValid() && host != null && !isHost(host.getStringValue())) {
			setValid(false);
			setErrorMessage(Messages.DebugServerPage_15);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			if (event.getSource() == host) {
				// The host editor validates on key stroke, so this check runs as the user types
				// instead of waiting for the whole page to be validated.
				if (!isHost(host.getStringValue())) {
					setValid(false);
					setErrorMessage(Messages.DebugServerPage_15);
				} else {
					setErrorMessage(null);
					// Valid only if every other editor is valid too.
					checkState();
					setMessage(Messages.CloudConnectorPropertyPage_0, IMessageProvider.WARNING);
				}
			} else if (event.getSource() == protocol) {
				setMessage(Messages.CloudConnectorPropertyPage_0, IMessageProvider.WARNING);
			} else if (event.getSource() == port) {
				setMessage(Messages.CloudConnectorPropertyPage_0, IMessageProvider.WARNING);
			}
		}
		
		// Passed to super in every case, so the page still reacts to editors' validity changes.
		super.propertyChange(event);
	}

}
