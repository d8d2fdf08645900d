/*
 * Tells a listener, by the fragment's tag, when a dialog fragment detaches; the listener is the
 * host activity if it implements OnDialogDetachListener, or one passed to the setter.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;

import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

public class BaseDialogFragment extends DialogFragment {
	private static final String TAG = "BaseDialogFrag";
	private OnDialogDetachListener listener;
	
	@Override
    public void onAttach(Activity activity) {
    	try {
            listener = (OnDialogDetachListener) activity;
        }
    	catch (ClassCastException e) {
            // A host that does not implement the interface is only logged, and any listener set
            // earlier is kept because the cast fails before the assignment.
            Log.d(TAG, e.getMessage());
        }
        
    	super.onAttach(activity);
    }
	
	public void setOnDialogDetachListener(OnDialogDetachListener detachListener) {
    	listener = detachListener;
    }
	
    @Override
    public void onDetach() {
    	if(listener!=null) listener.onDialogDetach(getTag());
    	
        super.onDetach();
    }
}
