/*
 * Runs one shared billing session for Unity. Initialize builds a single instance that binds a
 * BillingService, opens the purchase database and starts a looper thread whose handler carries
 * billing callbacks. The inner observer reacts to those callbacks by setting the static support
 * flag, tracking owned items and sending JavaMessage notes to the Unity object INAPP. The static
 * entry points forward to the instance held in sInstance, so Initialize must run before them, and
 * Stop clears that instance so a later Initialize starts over. Results are also appended to a
 * TextView that serves as a text log, which Unity reads back.
 */
package com.WelroVo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class InAppBillingInternal {
	
	/**
	 * Text log read back through returnTxtView; when no view is given, a new TextView built on the
	 * application context holds the text.
	 */
	private static TextView message_log;
    /**
     * Preferences key that is set once a transaction restore succeeds; while it is false, each
     * callback reporting billing support restores again.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    private static Activity activity;
    private static Context context;
    private PurchaseDatabase purchaseDatabase;
    private static InAppBillingInternal sInstance = null;
    private BillingService billingService;
    private InAppPurchaseObserver inAppBillingPurchaseObserver;
    private Handler handler;
    /**
     * Written only by onBillingSupported, so it stays false until that callback reports support.
     */
    private static Boolean billingSupported = false;
    
    
	//items known to be owned
	private Set<String> ownedItems = new HashSet<String>();

   /**
    * The handler and the observer are created on the new thread after Looper.prepare, so the
    * handler is bound to that thread's looper and any callback posted to it runs there.
    * Looper.loop keeps the thread alive until Stop quits it. Because these fields are assigned on
    * that thread, they can still be null just after the constructor returns.
    */
   public InAppBillingInternal(Activity p)
   {
    Log.d("MY_TAG","Starting billing service");
   	activity = p;
 	context = activity.getApplicationContext();
 	
 	billingService = new BillingService();
 	billingService.setContext(context);
 // Create your database
 	purchaseDatabase = new PurchaseDatabase(context);	
 	

 new Thread(new Runnable(){
  public void run() {
	  	Looper.prepare();
	  	handler = new Handler();
	    inAppBillingPurchaseObserver = new InAppPurchaseObserver(handler);
	    ResponseHandler.register(inAppBillingPurchaseObserver);
	    Log.d("MY_TAG","thread Looping");
	    Looper.loop();
  	}
  }).start();
   
		Log.d("MY_TAG","Billing service started");
   	}
   
   public static InAppBillingInternal GetInstance()
   {
       return sInstance;
   }
   
   public static void UnitySendMessage(String go, String m, String p)
   {
   UnityPlayer.UnitySendMessage(go, m, p);
   }
   
   public static void Initialize(Activity p,TextView txtV)
   {
       // A second call while an instance exists is ignored, including the TextView it passes.
       if (sInstance==null) {
       	
       if(txtV !=null){
           		message_log = txtV;
           	}else
           	{
           		message_log = new TextView(p.getApplicationContext());
           		}
           
           	sInstance = new InAppBillingInternal(p);
           	
       }
   }
   
   public static void Initialize(Activity p)
   {
       if (sInstance==null) {
    	          	
           sInstance = new InAppBillingInternal(p);
           message_log = new TextView(p.getApplicationContext());
       	
       }
   }
   
   public static void Stop()
   {
   Log.d("MY_TAG","Stopping billing service");
       // Without an instance only a log line is written, so a second Stop does nothing else.
       if (sInstance!=null) {
       sInstance.purchaseDatabase.close();
       sInstance.billingService.unbind();
       // Ends the callback thread; a later Initialize starts afresh.
       sInstance.handler.getLooper().quit();
       sInstance = null;
       }else
   	   {
    	Log.d("MY_TAG","Stopping failed, never initialized");
    	  }
   
   }
   
   public static void IsBillingSupported() {
   
    sInstance.billingService.checkBillingSupported();

   }
   /**
    * Reports the flag without refreshing it and appends one line to the log on every call.
    */
   public static boolean getBillingSupported()
   {
       if (billingSupported)
       {
           message_log.append("Billing supported\n");
           return true;
           }else{
           	 message_log.append("Billing not supported\n");
     		return false;
     		}
   }
   /**
    * Returns the service's result for sending the restore request; the response to the restore
    * arrives through onRestoreTransactionsResponse.
    */
   public static boolean RestoreTransaction()
   {
   if (sInstance.RestoreTransact()){
    message_log.append("Transactions restored successfull\n");
    return true;
    }else{
   	 message_log.append("Transactions restored with errors\n");
   	return false;
   			}
   }
   
   public static TextView returnTxtView()
   {
   return message_log;
   }
   
   public static Boolean PurchaseItem(String p)
   {
	 return sInstance.purchase(p);
   	}
   
   public static Boolean BuyDummy(Boolean b)
   {
  return sInstance.dummy_buy(b);
   }
   
   /**
    * Rereads the owned items from the database on a background thread; the result is merged and
    * logged later on the handler thread.
    */
   public static void ReCheckingOwned()
   {
   sInstance.initializeOwnedItems();
   }
   
   private boolean RestoreTransact() {
		   
		    return billingService.restoreTransactions();
				    
		    }

   
   
   private boolean purchase(String p) {
	   
	    return billingService.requestPurchase(p, null);

	    }

   /**
    * true requests the product ID zzz.thousandcoins and false requests android.test.purchased;
    * both calls pass null as the second argument.
    */
   private boolean dummy_buy(Boolean b) {
	    if(b)
	    {
	    return billingService.requestPurchase("zzz.thousandcoins", null);
	     }
	    return billingService.requestPurchase("android.test.purchased", null);
    }

    
   
    /**
     * Restores transactions only while the preference flag is unset; once a restore succeeds,
     * onRestoreTransactionsResponse sets the flag and later support callbacks skip this step.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            billingService.restoreTransactions();
        }
    }

	   /**
	    * Uses the preference file of the activity passed to Initialize, so the flag belongs to
	    * that activity.
	    */
	   private SharedPreferences getPreferences(int mode) {
		return activity.getPreferences(mode);
		}

    /**
     * Creates a background thread that reads the database and initializes the set of owned items.
     */
    private void initializeOwnedItems() {
        // The reader thread merges its results through the handler, which then lists the set.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Appends the count, then one line per owned item; a HashSet has no defined order, so the
     * items may be listed in any order.
     */
    private void ListOwnedIntems() {
    message_log.append("OwnedIntemsCount: "+ownedItems.size()+": \n");
	for (String find : ownedItems)
	{
    message_log.append("Intem: "+find+"\n");
	}
	
	}

	/**
     * Reads the set of purchased items from the database in a background thread
     * and then adds those items to the set of owned items on the handler's thread.
     */
    private void doInitializeOwnedItems() {
        // A null cursor ends the read with the owned set unchanged and nothing logged.
        Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return;
        }

        // This local set shadows the field, so reading the rows never touches the shared set from
        // the background thread.
        final Set<String> ownedItems = new HashSet<String>();
        try {
            // The _id column holds each product ID; if the column is missing this throws, and the
            // finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // The items are added to the field on the handler's thread.
        handler.post(new Runnable() {
            public void run() {
                // addAll only merges, so items already in the field stay even if the database no
                // longer lists them.
                InAppBillingInternal.this.ownedItems.addAll(ownedItems);
                ListOwnedIntems();
            }
        });
    }

    /**
     * Receives billing callbacks and forwards them to Unity and the message log.
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
    	
        public InAppPurchaseObserver(Handler handler) {
        	
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // When billing is supported, the database is restored unless the preference flag is
            // already set; when it is not supported, only the flag and Unity are updated.
            if (supported) {
            	 UnitySendMessage("INAPP", "JavaMessage", "billingsupported");
            	Log.d("MY_TAG","Billing suported");
            	billingSupported = true;
            	restoreDatabase();
                
            } else {
            	UnitySendMessage("INAPP", "JavaMessage", "billingnotsupported");
            	billingSupported = false;
            	Log.d("MY_TAG","Billing NOT suported");
                
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        	UnitySendMessage("INAPP", "JavaMessage", "working");
        	// Every state change is logged with its item and state before the state is examined.
        	message_log.append(itemId+" "+ purchaseState +"\n");
        	
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	UnitySendMessage("INAPP", "JavaMessage", "Purchasesuccesfull");
            	
                // Only PURCHASED adds to the in-memory set. Other states leave the set as it is,
                // and CANCELED additionally notifies Unity.
                InAppBillingInternal.this.ownedItems.add(itemId);
            }else if(purchaseState  == Consts.PurchaseState.CANCELED )
            {
            	UnitySendMessage("INAPP", "JavaMessage", "Purchasecanceled");
            	}
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            Log.d("InAppBillingInternal", request.mProductId + ": " + responseCode);
            // Each response sends Unity a fixed text: sent for RESULT_OK, user canceled for
            // RESULT_USER_CANCELED, and failed for any other code.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            	UnitySendMessage("INAPP", "JavaMessage", "purchase was successfully sent to server");
                Log.i("InAppBillingInternal", "purchase was successfully sent to server");
                message_log.append(request.mProductId + ": sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i("InAppBillingInternal", "user canceled purchase");
                
                UnitySendMessage("INAPP", "JavaMessage", "user canceled purchase");
                message_log.append(request.mProductId + ": dismissed purchase dialog");
            } else {
                Log.i("InAppBillingInternal", "purchase failed");
                
                UnitySendMessage("INAPP", "JavaMessage", "purchase failed");
                message_log.append(request.mProductId + ": request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Only RESULT_OK sets the flag; with any other code it stays false, so the next
            // support callback restores again.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Mark the database as initialized in the shared preferences.
                SharedPreferences prefs = InAppBillingInternal.this.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d("InAppBillingInternal", "RestoreTransactions error: " + responseCode);
            }
        }
        
    }





}
