/*
 * Handles taps on two lists. Kind 0 turns the given switch on and joins the ids of every checked
 * ringtone row. It plays a short preview when the result is exactly 1, 2 or 3, and overwrites
 * opzioni/suoneria.txt with that string. Any other kind reads the tapped note's text and opens a
 * five-choice dialog, whose choices a NoteMenuListener handles using that text and the two date
 * formats.
 */
package app.alarm.listeners;

import android.media.MediaPlayer;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import dorsalia.alarm.ImpostazActivity;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;

import dialog.AlertDialogBuilder;
import ui.AlertParams;
import ui.BaseAlarmActivity;

/**
 * Item click handler: kind 0 picks a ringtone on ImpostazActivity; any other kind opens the
 * note menu on MainActivity.
 */
public final class RingtoneItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final BaseAlarmActivity host;
	/**
	 * For kind 0, primo is the SwitchCompat and secondo the ListView with checked rows; otherwise
	 * both are DateFormats handed on to NoteMenuListener.
	 */
	public final Object primo, secondo;

	public RingtoneItemClickListener(BaseAlarmActivity host, Object primo, Object secondo, int kind) {
		this.kind = kind;
		this.host = host;
		this.primo = primo;
		this.secondo = secondo;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		switch (kind) {
		case 0: {
			ImpostazActivity act = (ImpostazActivity) host;
			SwitchCompat switchToggleOn = (SwitchCompat) primo;
			switchToggleOn.setChecked(true);
			ListView listaonline = (ListView) secondo;
            int count = listaonline.getCount();
            SparseBooleanArray spar = listaonline.getCheckedItemPositions();
            // With one checked row whose id is 2, this gives "2" and plays effetto2; with rows 1
            // and 3 checked it gives "13", which plays nothing but is still saved.
            String Azioni = "";
            // The ids of all checked items are joined without separators, so only one checked item
            // with id 1, 2 or 3 plays a preview; each player is released when its preview ends.
            for(int i = 0; i < count; i++){
                if(spar.get(i)) {
                	Azioni += listaonline.getItemIdAtPosition(i);
                }
            }
            if (Azioni.equals(String.valueOf(1))){
            	MediaPlayer mp = MediaPlayer.create(act, R.raw.effetto1);
            	mp.setOnCompletionListener(MediaPlayer::release);
            	mp.start();
            }
            if (Azioni.equals(String.valueOf(2))){
            	MediaPlayer mp = MediaPlayer.create(act, R.raw.effetto2);
            	mp.setOnCompletionListener(MediaPlayer::release);
            	mp.start();
            }
            if (Azioni.equals(String.valueOf(3))){
            	MediaPlayer mp = MediaPlayer.create(act, R.raw.effetto3);
            	mp.setOnCompletionListener(MediaPlayer::release);
            	mp.start();
            }
		      	// The file is overwritten with the joined ids; when nothing is checked, the empty
		      	// string is written.
		      	File file = new File(act.getFilesDir() + "/opzioni/suoneria.txt");
            	try {
            		BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
            		bufferedwriter.write(Azioni);
            		bufferedwriter.flush();
            		bufferedwriter.close();
            	} catch (Exception ignored) {
            	}
		} break;
		default: {
			DateFormat DF0 = (DateFormat) primo;
			DateFormat DF1 = (DateFormat) secondo;
			MainActivity act = (MainActivity) host;
			// The tapped row's item must be a String, since it is cast directly.
			String str_ingresso = (String) adapterView.getItemAtPosition(position);
			// These are the labels NoteMenuListener matches by text; the "copy" label is at
			// index 3.
			String[] scelte = new String[5];
			scelte[0] = act.getString(R.string.menu_mostra_giorni_alla_data);
			scelte[1] = act.getString(R.string.menu_nota_modifica);
			scelte[2] = act.getString(R.string.menu_nota_salva);
			scelte[3] = act.getString(R.string.popup_copia);
			scelte[4] = act.getString(R.string.popup_cancella_singola_nota);
			AlertDialogBuilder builder = new AlertDialogBuilder(act);
			NoteMenuListener listener = new NoteMenuListener(act, scelte, str_ingresso, DF0, DF1);
			AlertParams params = builder.params;
			params.items = scelte;
			params.onClickListener = listener;
			// Being cancelable lets the user close the menu without picking any choice.
			params.cancelable = true;
			builder.show();
		}
		}
	}
}
