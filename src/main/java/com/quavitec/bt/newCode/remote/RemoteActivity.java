/*
 * Screen for remapping the buttons of a remote. Six image buttons each open a dialog for that
 * button, and a reset button restores the default mapping. onCreate gets a RemoteViewModel scoped
 * to this activity and stores it in remoteViewModel. configureButton writes the chosen button id
 * and dialog title into that same view model and then hands it to a RemoteButtonDialog, so the
 * screen and the dialog share one object. The view model must be set in onCreate before any
 * accessor runs, or the accessors throw an uninitialized-property exception.
 */
package com.quavitec.bt.newCode.remote;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.BaseActivity;

import java.util.HashMap;

public final class RemoteActivity extends BaseActivity {
    /**
     * Public, and assigned only in onCreate. Every read in this class goes through a null check
     * that throws while it is still unset.
     */
    public RemoteViewModel remoteViewModel;
    /**
     * Created lazily on the first getView call.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * buttonId is the id of the clicked view, and title is a string resource id that getString
     * resolves here. Both are written to the view model before the dialog is created, so the
     * dialog receives a view model that already holds them. The dialog's fragment tag is "Button
     * Dialog".
     */
    public final void configureButton(int buttonId, int title) {
        RemoteViewModel remoteViewModel = this.remoteViewModel;
        if (remoteViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteViewModel");
        }
        remoteViewModel.setButtonId(buttonId);
        RemoteViewModel remoteViewModel2 = this.remoteViewModel;
        if (remoteViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteViewModel");
        }
        String string = getString(title);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(dialogTitle)");
        remoteViewModel2.setTitle(string);
        RemoteButtonDialog remoteButtonDialog = new RemoteButtonDialog();
        RemoteViewModel remoteViewModel3 = this.remoteViewModel;
        if (remoteViewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteViewModel");
        }
        remoteButtonDialog.setRemoteViewModel(remoteViewModel3);
        remoteButtonDialog.show(getSupportFragmentManager(), "Button Dialog");
    }

    // Looks a view up by id once and caches it
    public View getView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        // A null result is stored too, but the null check above treats it as a miss, so a view
        // that is not found is looked up again on each call.
        this.viewCache.put(id, found);
        return found;
    }

    public final RemoteViewModel getRemoteViewModel() {
        RemoteViewModel remoteViewModel = this.remoteViewModel;
        if (remoteViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteViewModel");
        }
        return remoteViewModel;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_remote);
        // ViewModelProviders ties the view model to this activity, so the same instance survives
        // configuration changes such as rotation.
        RemoteViewModel viewModel = ViewModelProviders.of(this).get(RemoteViewModel.class);
        // Throws if the provider returned null, so remoteViewModel is never assigned null here.
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…oteViewModel::class.java)");
        this.remoteViewModel = viewModel;
        ((ImageButton) getView(Resources.Id.btn_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                // view.getId() is the same id used to find this button, so the view model records
                // which of the six buttons was tapped.
                configureButton(view.getId(), R.string.txt_left_btn_controls);
            }
        });
        ((ImageButton) getView(Resources.Id.btn_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                configureButton(view.getId(), R.string.txt_right_btn_controls);
            }
        });
        ((ImageButton) getView(Resources.Id.btn_top)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                configureButton(view.getId(), R.string.txt_up_btn_controls);
            }
        });
        ((ImageButton) getView(Resources.Id.btn_bottom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                configureButton(view.getId(), R.string.txt_down_btn_controls);
            }
        });
        ((ImageButton) getView(Resources.Id.btn_center)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                configureButton(view.getId(), R.string.txt_center_btn_controls);
            }
        });
        ((ImageButton) getView(Resources.Id.btn_side)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                configureButton(view.getId(), R.string.txt_side_btn_controls);
            }
        });
        ((Button) getView(Resources.Id.btn_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The default config gives every button its factory mapping.
                RemoteActivity.this.getRemoteViewModel().setConfig(new RemoteButtonConfig());
                showToast(getString(R.string.msg_controls_restored));
            }
        });
    }
}
