/*
 * Process-wide uncaught-exception handler. init stores a Context and installs the shared instance
 * as the default handler for every thread. When a thread dies with an exception, the handler shows
 * the message in a Toast from a new looper thread, waits two seconds, then kills the process.
 */
package com.zalneno.app.deposit.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
    private Context _currentContext;  

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ExceptionHandler _currentExceptionHandler;
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) { 

        try {  

            handleException(ex);  
            // The pause gives the Toast time to appear before the process is killed; if the sleep
            // is interrupted, the catch block runs and the process is not killed here.
            Thread.sleep(2000);  

            android.os.Process.killProcess(android.os.Process.myPid());  
            System.exit(0);  
            
        } catch (InterruptedException e) {
        	
            e.printStackTrace();  
        }  
    }  
    
    /**
     * Creates the instance on first use and returns the same one afterwards; the check is not
     * synchronized.
     */
    public static ExceptionHandler getInstance()
    {
    	if (_currentExceptionHandler == null)
        {
    		_currentExceptionHandler = new ExceptionHandler();
        }

		return _currentExceptionHandler;
    }
    
    /**
     * Must be called before an uncaught exception occurs; until then _currentContext is null and
     * the Toast has no Context.
     */
    public void init(Context ctx) {
    	_currentContext = ctx;
    	Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    private boolean handleException(final Throwable ex)
    { 
        if (ex == null)
        {
            return true;  
        }  
        
        // Falls back to "unknown" when the throwable has no message.
        final String errorMsg = ex.getLocalizedMessage() == null ? "unknown" : ex.getLocalizedMessage();
        
        // A Toast needs a thread with a Looper, and the crashing thread may have none, so a fresh
        // thread prepares its own Looper and runs its message loop to show the Toast.
        new Thread(){  
            @Override  
            public void run() {  
                Looper.prepare();  
                Toast.makeText(_currentContext, "error : " + errorMsg, Toast.LENGTH_LONG).show();  
                Looper.loop();  
            }  
        }.start();  
        
        
    	return true;
    }
}
