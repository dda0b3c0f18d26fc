package com.mobclix.android.sdk;

import android.content.Entity;

import java.util.Iterator;

/*
 * Iterates over contact Entity objects. The iteration can be stopped early
 * with close() and restarted from the first contact with reset().
 */
public interface MobclixContactsEntityIterator extends Iterator<Entity> {

	/**
	 * When called, the MobclixContactsEntityIterator will close and stop attempting
	 * to iterate through any additional Entity objects.
	 */
	public void close();
	
	/**
	 * When called, the MobclixContactsEntityIterator will start iterating again
	 * from the first contact.
	 */
	public void reset();
	
}
