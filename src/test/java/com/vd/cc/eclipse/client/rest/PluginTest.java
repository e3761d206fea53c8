/*
 * Runs the plug-in in a real Equinox framework that Example.start boots once for all tests, with
 * one shared Display on which every dialog is built. The page is driven without being shown: open
 * creates the dialog, type sets a field and fires KeyUp, and find and button walk the widget tree
 * to reach controls. All tests share the plug-in's preference store and secure storage, so values
 * one test saves stay for the next; restClient sets every value it asserts.
 */
package com.vd.cc.eclipse.client.rest;

import static com.vd.cc.eclipse.client.rest.preferences.Initializer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vd.cc.eclipse.client.rest.preferences.Messages;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

class PluginTest {

	private static Framework framework;
	private static Display display;

	@BeforeAll
	static void start() throws Exception {
		framework = Example.start("target/test");
		display = new Display();
	}

	@AfterAll
	static void stop() throws Exception {
		display.dispose();
		framework.stop();
		framework.waitForStop(0);
	}

	@Test
	void lifecycle() throws Exception {
		Activator plugin = Activator.getDefault();
		assertEquals("/cc/server", plugin.getCredentialsNode().absolutePath());
		Bundle bundle = plugin.getBundle();
		// Stopping clears the static default and the old instance's node; the restart must give
		// the new default a node again.
		bundle.stop();
		assertNull(Activator.getDefault());
		assertNull(plugin.getCredentialsNode());
		bundle.start();
		assertNotNull(Activator.getDefault().getCredentialsNode());
	}

	@Test
	void defaults() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("1.0.0", store.getDefaultString(PLUGIN_VERSION));
		assertEquals("https", store.getDefaultString(PROTOCOL));
		assertEquals("connector.example", store.getDefaultString(HOST));
		assertEquals(443, store.getDefaultInt(PORT));
		assertEquals(10000, store.getDefaultInt(CONNECT_TIMEOUT));
		assertEquals(30000, store.getDefaultInt(READ_TIMEOUT));
	}

	@Test
	void page() throws Exception {
		PreferencePage page = open();
		List<String> labels = find(page.getControl(), Label.class).stream().map(Label::getText).toList();
		assertTrue(labels.containsAll(List.of("Plug-in version:", "Protocol:", "Host:", "Port:", "Connect timeout (ms):", "Read timeout (ms):")), labels.toString());
		List<Text> texts = find(page.getControl(), Text.class);
		// find walks the tree depth-first, so the Text indexes used in this test are 0 version, 1
		// host, 2 port and 3 connect timeout.
		assertFalse(texts.get(0).isEnabled());
		Combo protocol = find(page.getControl(), Combo.class).get(0);
		// 1 - index swaps 0 and 1, which assumes two protocols; select sends no Selection event in
		// SWT, so the event is fired by hand.
		protocol.select(1 - protocol.getSelectionIndex());
		protocol.notifyListeners(SWT.Selection, new Event());
		assertEquals(Messages.CloudConnectorPropertyPage_0, page.getMessage());
		assertEquals(IMessageProvider.WARNING, page.getMessageType());

		Text host = texts.get(1);
		Text port = texts.get(2);
		Button ok = button(page.getShell(), IDialogConstants.OK_ID);
		// a..b has an empty label between the dots, so it is rejected, and the dialog's OK button
		// follows the page's validity.
		type(host, "a..b");
		assertFalse(page.isValid());
		assertFalse(ok.isEnabled());
		assertEquals(Messages.DebugServerPage_15, page.getErrorMessage());
		for (String valid : List.of("127.0.0.1", "localhost")) {
			type(host, valid);
			assertTrue(page.isValid());
			assertNull(page.getErrorMessage());
		}
		type(host, "");
		assertFalse(button(page.getControl(), Messages.DebugServerPage_11).isEnabled());
		type(host, "localhost");
		// 65536 is one past the largest port number, so the page stays invalid whatever the host;
		// a valid port with a bad host is invalid too.
		type(port, "65536");
		assertFalse(page.isValid());
		type(host, "127.0.0.1");
		assertFalse(page.isValid());
		type(host, "a..b");
		type(port, "65535");
		assertFalse(page.isValid());
		type(host, "localhost");
		assertTrue(page.isValid());
		type(texts.get(3), "5000");
		ok.notifyListeners(SWT.Selection, new Event());
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("localhost", store.getString(HOST));
		assertEquals(65535, store.getInt(PORT));
		assertEquals(5000, store.getInt(CONNECT_TIMEOUT));
	}

	@Test
	void accessData() throws Exception {
		PreferencePage page = open();
		type(find(page.getControl(), Text.class).get(1), "access.example");
		// The credentials dialog runs its own event loop while open, so filling it in is queued
		// with asyncExec to run inside that loop; the dialog is found by its title, which
		// CredentialsDialog sets to the host.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if ("access.example".equals(shell.getText())) {
					List<Text> fields = find(shell, Text.class);
					fields.get(0).setText("alice");
					fields.get(1).setText("secret");
					button(shell, IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		// The assertions below rely on this call returning only after the queued runnable has
		// pressed OK.
		button(page.getControl(), Messages.DebugServerPage_11).notifyListeners(SWT.Selection, new Event());
		ISecurePreferences node = Activator.getDefault().getCredentialsNode().node("access.example");
		assertEquals("alice", node.get("username", null));
		assertEquals("secret", node.get("password", null));
	}

	@Test
	void restClient() throws Exception {
		// Any stored credentials for this host are removed first, so the null checks below don't
		// depend on earlier state.
		Activator.getDefault().getCredentialsNode().node("client.example").removeNode();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(PROTOCOL, "http");
		store.setValue(HOST, "client.example");
		store.setValue(PORT, 8080);
		CloudConnectorRestClient client = new CloudConnectorRestClient();
		assertEquals(URI.create("http://client.example:8080/ccdelegate/1.0/jaxrs/"), client.getBaseUri());
		assertNull(client.getCredentials().getUserPrincipal().getName());
		assertNull(client.getCredentials().getPassword());
		// The client was built before this, yet sees the name, so credentials are read on each
		// call; no password is stored, yet "developer" comes back.
		Activator.getDefault().getCredentialsNode().node("client.example").put("username", "bob", false);
		assertEquals("bob", client.getCredentials().getUserPrincipal().getName());
		assertEquals("developer", client.getCredentials().getPassword());

		// The same client follows both changes and the reset to defaults, so timeouts are read
		// from the store on each call too.
		store.setValue(CONNECT_TIMEOUT, 5000);
		store.setValue(READ_TIMEOUT, 7000);
		assertEquals(5000, client.getConnectionTimeout());
		assertEquals(7000, client.getReadTimeout());
		store.setToDefault(CONNECT_TIMEOUT);
		store.setToDefault(READ_TIMEOUT);
		assertEquals(10000, client.getConnectionTimeout());
		assertEquals(30000, client.getReadTimeout());
	}

	private static PreferencePage open() throws Exception {
		PreferenceDialog dialog = Example.dialog(new Shell(display));
		dialog.create();
		return (PreferencePage) dialog.getSelectedPage();
	}

	private static void type(Text text, String value) {
		text.setText(value);
		// setText sends no KeyUp, so one is fired by hand for the page's listeners to check the
		// new value.
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	private static Button button(Control parent, Object textOrId) {
		// Matches the label text or the data, where JFace stores a dialog button's id; get()
		// throws NoSuchElementException when nothing matches.
		return find(parent, Button.class).stream().filter(b -> textOrId.equals(b.getText()) || textOrId.equals(b.getData())).findFirst().get();
	}

	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
