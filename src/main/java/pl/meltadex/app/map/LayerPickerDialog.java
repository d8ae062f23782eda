/*
 * Shows the map layer choices as radio buttons in an alert dialog, with the current layer checked
 * from the fragment arguments. A press on another button closes the dialog and hands the chosen
 * MapLayer to the listener, if one is set.
 */
package pl.meltadex.app.map;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import app.binding.LayersDialogBinding;

import app.permission.FormatUtils;

import pl.meltadex.app.R;

public class LayerPickerDialog extends DialogFragment {

    /**
     * A plain field that is not kept in the arguments, so a dialog recreated by the system has no
     * listener until setListener is called again.
     */
    private OnLayerSelectedListener listener;
    private LayersDialogBinding binding;

    /**
     * The layer id goes into the arguments, which the fragment manager restores on recreation, so
     * onCreateDialog can read it back.
     */
    public static LayerPickerDialog newInstance(int layerId) {
        LayerPickerDialog dialog = new LayerPickerDialog();
        Bundle args = new Bundle();
        args.putInt("pl.meltadex.app.chosen_layer", layerId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        binding = LayersDialogBinding.inflate(getLayoutInflater(), null, false);
        binding.layerOffline.setText(FormatUtils.fromHtml(requireContext().getString(R.string.layer_offline)));
        // All four buttons share one handler, which tells them apart by view id.
        binding.layerMap.setOnCheckedChangeListener(this::onLayerChecked);
        binding.layerSatellite.setOnCheckedChangeListener(this::onLayerChecked);
        binding.layerTerrain.setOnCheckedChangeListener(this::onLayerChecked);
        binding.layerOffline.setOnCheckedChangeListener(this::onLayerChecked);
        Bundle args = requireArguments();
        int layerId = args.getInt("pl.meltadex.app.chosen_layer");
        // Each layer holds its radio button's id. fromButtonId maps it back.
        final int checkedLayer = MapLayer.fromId(layerId).getButtonId();
        RadioButton radioButton = binding.getRoot().findViewById(checkedLayer);
        // Checking the button here fires onLayerChecked, but the button is not pressed, so that
        // call returns early.
        radioButton.setChecked(true);
        return new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setView(binding.getRoot())
                .create();
    }

    private void onLayerChecked(final CompoundButton compoundButton, final boolean checked) {
        // Only a user press on the newly checked button counts; the button the group unchecks and
        // any programmatic check are ignored.
        if (!compoundButton.isPressed() || !checked) {
            return;
        }
        // A selection that arrives after the fragment has stopped is dropped.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            compoundButton.playSoundEffect(AudioManager.FX_KEY_CLICK);
            // The click is played by hand, and then the button's own sound effects are turned off.
            compoundButton.setSoundEffectsEnabled(false);
            dismiss();
            if (listener != null) {
                listener.onLayerSelected(MapLayer.fromButtonId(compoundButton.getId()));
            }
        }
    }

    public void setListener(OnLayerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment holds no views after they are destroyed.
        binding = null;
    }

    public interface OnLayerSelectedListener {
        void onLayerSelected(MapLayer layer);
    }
}
