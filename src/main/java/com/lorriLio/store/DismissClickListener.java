/*
 * Click handler whose kind code decides how the target is used: 0 dismisses it as a
 * ChangelogFragment, 1 calls finishAffinity on it as a MainActivity, and any other code runs it as
 * a Runnable when it is not null.
 */
package com.lorriLio.store;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    private final int kind;
    private final Object target;

    public DismissClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {

            default:
                Runnable task = (Runnable) target;
                if(task != null){
                    task.run();
            }
            break;

            case 0:
                ((ChangelogFragment) target).dismiss();
                break;

            case 1:
                ((MainActivity) target).finishAffinity();
                break;
        }
    }
}
