package psdi.plusa.app.plusanewas.virtual;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Class creates and returns PlusNAFldAccess objects.
 */

public class PlusNAFldAccessFactory {
	private static PlusNAFldAccessFactory instance;
	private MboRemote parent;
	
	private PlusNAFldAccessFactory() {
		
	}
	
	
	private void setStatefulMbo(MboRemote mbo) {
		this.parent = mbo;

	}
	
	/**
	 * One shared instance is kept. It is replaced when the mbo object, name or unique ID differs from the
	 * last mbo, and its parent is reset on every call either way.
	 */
	public static synchronized PlusNAFldAccessFactory getInstance(MboRemote mbo)
			throws MXException, RemoteException {

		// Creation of new Instance
		if ((instance == null)
				|| (instance.parent != mbo)
				|| !instance.parent.getName().equals(mbo.getName())
				|| (instance.parent.getUniqueIDValue() != mbo
						.getUniqueIDValue())) {

			instance = new PlusNAFldAccessFactory();
		}
		
		instance.setStatefulMbo(mbo);
		return instance;
	}
	
	
	/**
	 * This method returns the instance of the PlusNAFldAccess configuration
	 * class, for the desired status.
	 */
	public PlusNAFldAccess getFldConfiguration(String desiredStatus) throws MXException, RemoteException {
		// For example, an mbo named PLUSANEWASSET with status ACTIVE loads
		// psdi.plusa.app.plusanewas.virtual.status.PLUSANEWASSETACTIVE. That class needs a public
		// constructor taking MboRemote.
		String className = PlusNAFldAccess.statusPackage + "." + this.parent.getName() + desiredStatus;
		PlusNAFldAccess ret = null;
		
		try {
			Constructor constructor = Class.forName(className).getConstructor(
					new Class[] { MboRemote.class });
	
			ret = (PlusNAFldAccess) constructor.newInstance(new Object[] { parent });
		
		} catch (InstantiationException e) {
			// Every reflection failure, including an exception thrown by that constructor, becomes
			// the same fldconfiginstanceexception message, and the cause is not kept.
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (IllegalAccessException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (ClassNotFoundException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (SecurityException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (NoSuchMethodException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (IllegalArgumentException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		} catch (InvocationTargetException e) {
			throw new MXApplicationException("plusanewas","fldconfiginstanceexception");
		}
		
		return ret;
	}
}
