/*
 * Static entry points that forward each call to the static methods of InAppBillingInternal, so
 * Unity can reach billing through one class. Init or Initialize must run first, because most of
 * the other calls work on the instance they create.
 */
package com.WelroVo;

import android.app.Activity;
import android.widget.TextView;

public class InAppBilling {
	
	//wrapper function for InAppBillingInternal, just so we have just one import for unity and we don't bother with multiple interfaces
    public static void Init(Activity p,TextView txtV) {
    	InAppBillingInternal.Initialize(p,txtV);
        }
    
    public static void Initialize(Activity p) {
    	InAppBillingInternal.Initialize(p);
        }
    
    public static void Stop() {
        InAppBillingInternal.Stop();
        }
    
	/**
	 * Sends a support check, then returns the flag as last set by the billing observer's callback;
	 * reading the flag also appends one line to the message log.
	 */
	public static boolean IsBillingSupported() {
	InAppBillingInternal.IsBillingSupported();
	return InAppBillingInternal.getBillingSupported();
	}
	
	public static boolean RestoreTransaction() {
		
	return InAppBillingInternal.RestoreTransaction();
	
	}
	
	 /**
	  * Returns the message log's text; any exception, such as when no log exists yet, is returned
	  * as its message instead of thrown.
	  */
	 public static String MessageView() {
	 try
		 {
		return InAppBillingInternal.returnTxtView().getText().toString();
		 }
	 catch (Exception e)
		 {
		return e.getMessage();
		 }
	}

	public static boolean PurchaseItem(String p) {
		
	return InAppBillingInternal.PurchaseItem(p);
	
	}
	
	/**
	 * Requests a purchase of a fixed product ID; true and false choose between the two IDs in
	 * dummy_buy.
	 */
	public static boolean DummybuyPurchase() {
	return InAppBillingInternal.BuyDummy(true);
	}
	
	public static boolean DummybuyRefund() {
		return InAppBillingInternal.BuyDummy(false);
		}
	
	public static void CheckOwnedIntems() {
		
		InAppBillingInternal.ReCheckingOwned();
		
		}
	
}
