/*
 * Keeps an on/off spying flag for each name, and names never added read as not spying; changeSpy
 * replaces a stored flag.
 */
package net.velvalor.plugins.chatomatv2.utils;

import java.util.HashMap;

public class spyhash {
	HashMap<String, Boolean> map = new HashMap<>();
	public void addSpyer(String name, boolean spying) {
		if (this.map.get(name) == null) {
			this.map.put(name, spying);
		}
	}

	public void delSpyer(String name) {
		if (this.map.get(name) != null) {
			this.map.remove(name);
		}
	}

	public void changeSpy(String name, boolean spying) {
		if (this.map.get(name) != null) {
			// Removing first is required because addSpyer leaves an existing entry unchanged.
			delSpyer(name);
			addSpyer(name, spying);
		} else {
			addSpyer(name, spying);
		}
	}

	public boolean isSpy(String name) {
		if (this.map.get(name) != null) {
			return this.map.get(name);
		}
		return false;
	}

}
