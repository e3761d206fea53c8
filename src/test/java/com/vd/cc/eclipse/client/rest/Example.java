/*
 * Does Eclipse's part, as far as this plug-in needs it: the workbench can't be assembled from the
 * registries here, so this boots Equinox through Atomos with the bundles on the class path as
 * connected bundles, starts them, the plug-in last, and shows the preference page that plugin.xml
 * registers in a JFace PreferenceDialog.
 */
package com.vd.cc.eclipse.client.rest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Shared by main and PluginTest: start has to run first, because dialog reads the running
 * plug-in's Activator and the extension registry that the started bundles fill.
 */
public class Example {

	/** Boots the framework, its areas under the given folder, and starts every resolved bundle, the plug-in last. */
	public static Framework start(String area) throws Exception {
		Map<String, String> config = new HashMap<>();
		// The path is relative to the working directory, so a missing manifest throws
		// FileNotFoundException before any framework exists.
		try (InputStream in = new FileInputStream("META-INF/MANIFEST.MF")) {
			// in Eclipse, the UI bundles export what the plug-in imports; here the system bundle does
			config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, new Manifest(in).getMainAttributes().getValue(Constants.IMPORT_PACKAGE));
		}
		config.put("osgi.instance.area", new File(area, "instance").toURI().toString());
		config.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		// The framework storage is emptied the first time this framework is initialized, so bundle
		// state from an earlier run is not reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		Bundle plugin = null;
		// Fragments are never started and unresolved bundles are skipped; the plug-in is only
		// remembered here so it can be started after the rest.
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (Activator.PLUGIN_ID.equals(bundle.getSymbolicName())) {
				plugin = bundle;
			} else if (bundle.getState() == Bundle.RESOLVED && bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		// If no bundle has the plug-in's symbolic name, plugin is still null and this throws
		// NullPointerException.
		plugin.start();
		return framework;
	}

	/** The page as plugin.xml registers it, in a dialog, with a workbench that answers null. */
	public static PreferenceDialog dialog(Shell shell) throws Exception {
		PreferenceManager manager = new PreferenceManager();
		for (IExtension extension : Platform.getExtensionRegistry().getExtensions(ContributorFactoryOSGi.createContributor(Activator.getDefault().getBundle()))) {
			if (extension.getExtensionPointUniqueIdentifier().equals("org.eclipse.ui.preferencePages")) {
				// Only the first page of each preferencePages extension is used; any further
				// elements in it are left out.
				IConfigurationElement element = extension.getConfigurationElements()[0];
				IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
				page.init((IWorkbench) Proxy.newProxyInstance(Example.class.getClassLoader(), new Class<?>[] {IWorkbench.class}, (proxy, method, args) -> null));
				page.setTitle(element.getAttribute("name"));
				// Every page goes in at the root under its plugin.xml id, so several pages would
				// be siblings in the tree.
				manager.addToRoot(new PreferenceNode(element.getAttribute("id"), page));
			}
		}
		return new PreferenceDialog(shell, manager);
	}

	private static void print(String when) throws Exception {
		CloudConnectorRestClient client = new CloudConnectorRestClient();
		// The user name prints as null when no credentials are stored for the host.
		System.out.println(when + ": " + client.getBaseUri() + ", connect timeout " + client.getConnectionTimeout()
			+ ", read timeout " + client.getReadTimeout() + ", user " + client.getCredentials().getUserPrincipal().getName());
	}

	public static void main(String[] args) throws Exception {
		Framework framework = start("target/example");
		try {
			print("client before the page");
			Display display = new Display();
			PreferenceDialog dialog = dialog(new Shell(display));
			dialog.setBlockOnOpen(true);
			// Blocks until the dialog is closed, running the display's event loop meanwhile.
			dialog.open();
			print("client after the page");
			display.dispose();
		} finally {
			// Runs even if the dialog fails, so the framework is always stopped; waitForStop(0)
			// waits with no time limit.
			framework.stop();
			framework.waitForStop(0);
		}
	}
}
