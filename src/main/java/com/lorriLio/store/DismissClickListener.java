package com.lorriLio.store;

import android.view.View;

/**
 * The kind code fixes the cast on click: 0 needs a ChangelogFragment, 1 a MainActivity and any
 * other code a Runnable. A mismatched pair throws ClassCastException.
 */
public final class DismissClickListener implements View.OnClickListener {

    private final int kind;
    private final Object definedobjects;

    public DismissClickListener(Object type, int definedobject) {
        this.kind = definedobject;
        this.definedobjects = type;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {

            default:
                Runnable task = (Runnable) definedobjects;
                // A null Runnable is allowed and makes the click do nothing.
                if(task != null){
                    task.run();
            }
            break;

            case 0:
                ((ChangelogFragment) definedobjects).dismiss();
                break;

            case 1:
                ((MainActivity) definedobjects).finishAffinity();
                break;
        }
    }
}
