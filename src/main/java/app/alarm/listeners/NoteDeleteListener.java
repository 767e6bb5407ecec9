/*
 * Removes alarm notes picked in a confirmation dialog from the one-shot list nota.txt and the
 * repeating list nota_ripeti.txt. Each list is rewritten by copying every line except matches into
 * a temporary file, then renaming that file over the original. A line matches when the display
 * text rebuilt from its fields equals the chosen string exactly, so duplicates all go. Kind 0
 * takes several strings from CancellaActivity, writes sorted copies itself and relaunches that
 * screen; other kinds take one string from MainActivity and delegate sorting. The repeating list
 * is touched only after the one-shot rename succeeds.
 */
package app.alarm.listeners;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import dorsalia.alarm.AllarmeActivity;
import dorsalia.alarm.AllarmeRipetiActivity;
import dorsalia.alarm.CancellaActivity;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.WidgetDateProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import sorting.NoteLineComparator;
import ui.BaseAlarmActivity;

public final class NoteDeleteListener implements DialogInterface.OnClickListener {

	/**
	 * Selects the branch in onClick: 0 for the multi-entry delete driven by CancellaActivity, any
	 * other value for the single delete driven by MainActivity.
	 */
	public final int kind;
	/**
	 * Cast to CancellaActivity when kind is 0 and to MainActivity otherwise, so a mismatched
	 * pairing throws ClassCastException on click.
	 */
	public final BaseAlarmActivity host;
	/**
	 * A String[] of display strings when kind is 0, a single String otherwise; each must equal a
	 * rebuilt line text character for character to remove anything.
	 */
	public final java.io.Serializable payload;

	public NoteDeleteListener(BaseAlarmActivity host, java.io.Serializable payload, int kind) {
		this.kind = kind;
		this.host = host;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		switch (kind) {
		case 0: {
			// Each entry runs its own full pass over both files, so n entries read and rewrite
			// nota.txt n times.
			String[] entries = (String[]) payload;
			CancellaActivity act = (CancellaActivity) host;
			// Becomes true once any entry's one-shot rename succeeds, and then stays true for the
			// rest of the loop.
			boolean renamed = false;
			for (String entry : entries) {
				// DF0 reads the stored US short date, while DF1 and tdf render date and time in
				// the device's own formats for the rebuilt text.
				DateFormat DF0 = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				DateFormat DF1 = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
	    		java.text.DateFormat tdf = android.text.format.DateFormat.getTimeFormat(act);

				// nota.txt is the source; tmpnota.txt collects the kept lines and replaces it by
				// rename.
				File file_dir_vecchio = new File(act.getFilesDir() + "/selezione_data/nota.txt");
				File file_dir_nuovo = new File(act.getFilesDir() + "/selezione_data/tmpnota.txt");
				BufferedWriter bufferedwriter;
				try {
					// If nota.txt cannot be opened, the outer catch swallows the error and only
					// the rename result below decides what follows.
					BufferedReader bufferedreader = new BufferedReader(new FileReader(file_dir_vecchio));
					// The temporary file is truncated, so no leftover tmpnota.txt content ends up
					// ahead of the copied lines.
					bufferedwriter = new BufferedWriter(new FileWriter(file_dir_nuovo));
					while (true) {
						String line = bufferedreader.readLine();
						if (line == null) {
							// the files are closed only after a complete pass
							bufferedreader.close();
							bufferedwriter.flush();
							bufferedwriter.close();
							break;
						}
						java.util.Date nota;
						String nota0;
						String nota1;
						String nota2;
						String nota3;
						String str8;
						java.util.Date alarmTime;
						try {
							// Line layout is date>><<text<<o>>hour<<m>>minute<<r>>extra; each
							// field is taken by splitting the whole line on the next marker.
							// The date is stored in US short form and shown in the device locale's
							// full form.
							nota = Objects.requireNonNull(DF0.parse(line.split(">><<")[0]));
							nota0 = DF1.format(nota);
							nota1 = line.split(">><<")[1].split("<<o>>")[0];
							nota2 = line.split("<<o>>")[1].split("<<m>>")[0];
							nota3 = line.split("<<m>>")[1].split("<<r>>")[0];
							str8 = line.split("<<r>>")[1];
							// The current time is the fallback when hour and minute do not parse;
							// hour "9" and minute "30" give "9:30", which parses as 9:30.
							alarmTime = new java.util.Date();
							SimpleDateFormat SDF0 = new SimpleDateFormat("H:mm", Locale.US);
							try {
								alarmTime = SDF0.parse(nota2 + ":" + nota3);
							} catch (ParseException ignored) {
							}
						} catch (Exception ignored) {
							// A malformed line is not the removed entry: it is copied as it stands
							// and the pass goes on.
							bufferedwriter.write(line);
							bufferedwriter.write("\n");
							continue;
						}
						try {
							String str_mess;
							// A last field of "no" means no extra line: "...<<r>>no" rebuilds as
							// date, time and text on three lines, while any other value is
							// appended as a fourth line.
							if (str8.equals("no")) {
								str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1;
							} else {
								str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1 + "\n" + str8;
							}
							// lines other than the removed entry are copied to the temporary file
							if (!str_mess.equals(entry)) {
								bufferedwriter.write(line);
								bufferedwriter.write("\n");
							}
						} catch (Exception ignored) {
							break;
						}
					}
				} catch (Exception ignored) {
				}
				// The lists are re-sorted only when the rename succeeds; the widget and the screen
				// follow once, after the last entry.
				if (file_dir_nuovo.renameTo(file_dir_vecchio)) {
					renamed = true;
					// Re-reads the freshly renamed nota.txt so the sorted copy reflects the
					// removal.
					File ordinanota = new File(act.getFilesDir() + "/selezione_data/nota.txt");
					ArrayList<String> str_elenco = new ArrayList<>();
					try {
	            		BufferedReader inChiamateItali = new BufferedReader(new FileReader(ordinanota));
	                    String Stringainchiamateitali;
						while (true) {
							// Reads until readLine returns null; an empty file gives an empty
							// list, and ordina_nota.txt is then left empty.
							if (!((Stringainchiamateitali = inChiamateItali.readLine()) != null)) break;
	                        str_elenco.add(Stringainchiamateitali);
	                    }
	                    inChiamateItali.close();
						// Arrays.asList over a new array gives a fixed-size list that
						// Collections.sort can reorder in place, here using NoteLineComparator
						// with argument 2.
						List<String> arrayComponentList = Arrays.asList(str_elenco.toArray(new String[0]));
						Collections.sort(
								arrayComponentList,
								new NoteLineComparator(2));
						// ordina_nota.txt is first emptied, then each sorted line is appended with
						// a newline, so it ends up holding the sorted list.
						File chiovecchio = new File(act.getFilesDir() + "/selezione_data/ordina_nota.txt");
					   	try {
					   		bufferedwriter = new BufferedWriter(new FileWriter(chiovecchio));
					   		bufferedwriter.write("");
	                    	bufferedwriter.flush();
	                    	bufferedwriter.close();
	                	} catch (Exception ignored) {
                    	}
						try {
							bufferedwriter = new BufferedWriter(new FileWriter(chiovecchio, true));
							for (String str : arrayComponentList) {
								bufferedwriter.write(str + "\n");
							}
							bufferedwriter.flush();
							bufferedwriter.close();
						} catch (Exception ignored) {
						}
	    			} catch (Exception ignore) {}
					// The repeating list is rewritten the same way and checked against the same
					// entry.
					File file_dir_vecchio_ri = new File(act.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt");
					File file_dir_nuovo_ri = new File(act.getFilesDir() + "/scelta_ripeti/tmpnota_ripeti.txt");
					BufferedWriter bufferedwriter_ripeti;
					try {
						BufferedReader bufferedreader_ripeti = new BufferedReader(new FileReader(file_dir_vecchio_ri));
						bufferedwriter_ripeti = new BufferedWriter(new FileWriter(file_dir_nuovo_ri));
						while (true) {
							String line = bufferedreader_ripeti.readLine();
							if (line == null) {
								bufferedreader_ripeti.close();
								bufferedwriter_ripeti.flush();
								bufferedwriter_ripeti.close();
								break;
							}
							java.util.Date nota;
							String nota0;
							String nota1;
							String nota2;
							String nota3;
							java.util.Date alarmTime;
							// As in the first list, a line that fails to parse is copied as it stands.
							try {
							nota = Objects.requireNonNull(DF0.parse(line.split(">><<")[0]));
							nota0 = DF1.format(nota);
							nota1 = line.split(">><<")[1].split("<<o>>")[0];
							nota2 = line.split("<<o>>")[1].split("<<m>>")[0];
							nota3 = line.split("<<m>>")[1].split("<<r>>")[0];
							// Repeating lines carry a further <<a>> field after the extra one;
							// only the part before it enters the match, and it is always appended
							// as a fourth line, with no "no" case.
							String nota4 = line.split("<<r>>")[1].split("<<a>>")[0];
							alarmTime = new java.util.Date();
							SimpleDateFormat SDF0 = new SimpleDateFormat("H:mm", Locale.US);
							try {
								alarmTime = SDF0.parse(nota2 + ":" + nota3);
							} catch (ParseException ignored) {
							}
							String str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1 + "\n" + nota4;
							if (!str_mess.equals(entry)) {
								bufferedwriter_ripeti.write(line);
								bufferedwriter_ripeti.write("\n");
							}
							} catch (ParseException | RuntimeException ignored) {
								bufferedwriter_ripeti.write(line);
								bufferedwriter_ripeti.write("\n");
							}
						}
					} catch (Exception ignored) {
					}
					// On success the repeating list is sorted with argument 3 into
					// ordina_nota_ripeti.txt, emptied and then appended to in the same way.
					if (file_dir_nuovo_ri.renameTo(file_dir_vecchio_ri)) {
						File ordinanota_ripeti = new File(act.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt");
						ArrayList<String> str_elenco_ri = new ArrayList<>();
						try {
	                		BufferedReader inChiamateItali = new BufferedReader(new FileReader(ordinanota_ripeti));
	                        String Stringainchiamateitali;
							while (true) {
								if (!((Stringainchiamateitali = inChiamateItali.readLine()) != null)) break;
	                            str_elenco_ri.add(Stringainchiamateitali);
	                        }
	                        inChiamateItali.close();
							File chiovecchio = new File(act.getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");
							List<String> arrayComponentRipetiList = Arrays.asList(str_elenco_ri.toArray(new String[0]));
							Collections.sort(
									arrayComponentRipetiList,
									new NoteLineComparator(3));
						   	try {
						   		bufferedwriter = new BufferedWriter(new FileWriter(chiovecchio));
						   		bufferedwriter.write("");bufferedwriter.flush();bufferedwriter.close();
		                	} catch (Exception ignored) {
	                    	}
							try {
								bufferedwriter = new BufferedWriter(new FileWriter(chiovecchio, true));
								for (String str : arrayComponentRipetiList) {
									bufferedwriter.write(str + "\n");
                        	}
								bufferedwriter.flush();
								bufferedwriter.close();
							} catch (Exception ignored) {
                        	}
	        			} catch (Exception ignore) {}
                	}
				}
			}
			// When no pass renamed its file, only the dialog is dismissed.
			if (renamed) {
				// onUpdate is called directly on a new WidgetDateProvider with every placed widget
				// id, and is skipped when none are placed.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(act);
				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(act, WidgetDateProvider.class));
				if (ids.length > 0) {
					WidgetDateProvider appWidgetProvider = new WidgetDateProvider();
					appWidgetProvider.onUpdate(act, appWidgetManager, ids);
				}
				Intent intent = new Intent(act, CancellaActivity.class);
				// The two flags are distinct bits, so adding them equals OR-ing; a new
				// CancellaActivity is started and finish() closes the current one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
				act.finish();
			}
			dialog.dismiss();
		} break;
		default: {
			// Any kind other than 0 lands here and removes every line matching this one string.
			String str_mess_values = (String) payload;
			MainActivity act = (MainActivity) host;
			DateFormat DF0 = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
			DateFormat DF1 = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
			java.text.DateFormat tdf = android.text.format.DateFormat.getTimeFormat(act);
			// PathUtils.buildPath supplies the paths, with the same relative names as kind 0.
			File file_dir_vecchio = new File(PathUtils.buildPath(act, new StringBuilder(), "/selezione_data/nota.txt"));
			File file_dir_nuovo = new File(PathUtils.buildPath(act, new StringBuilder(), "/selezione_data/tmpnota.txt"));
			BufferedWriter bufferedwriter;
			try {
				BufferedReader bufferedreader = new BufferedReader(new FileReader(file_dir_vecchio));
				bufferedwriter = new BufferedWriter(new FileWriter(file_dir_nuovo));
				while (true) {
					String line = bufferedreader.readLine();
					if (line == null) {
						bufferedreader.close();
						bufferedwriter.flush();
						bufferedwriter.close();
						break;
					}
					String nota3, str_mess, nota0, nota2, nota1;
					java.util.Date nota, alarmTime;
					try {
						// Parse and null check are separate steps here, but a null date still
						// throws and the line is kept as it stands.
						nota = DF0.parse(line.split(">><<")[0]);
					Objects.requireNonNull(nota);
					nota0 = DF1.format(nota);
					nota1 = line.split(">><<")[1].split("<<o>>")[0];
					nota2 = line.split("<<o>>")[1].split("<<m>>")[0];
					nota3 = line.split("<<m>>")[1].split("<<r>>")[0];
					String nota4 = line.split("<<r>>")[1];
					alarmTime = new java.util.Date();
					SimpleDateFormat SDF0 = new SimpleDateFormat("H:mm", Locale.US);
					try {
						alarmTime = SDF0.parse(nota2 + ":" + nota3);
					} catch (ParseException ignore) {}
					if (nota4.equals("no")) {
						str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1;
					} else {
						str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1 + "\n" + nota4;
					}
				} catch (Exception ignored) {
					// a malformed line is copied as it stands
					bufferedwriter.write(line);
					bufferedwriter.write("\n");
					continue;
				}
				try {
					// str_mess is assigned here in every case, because the catch above ends with
					// continue.
					if (!str_mess.equals(str_mess_values)) {
						bufferedwriter.write(line);
						bufferedwriter.write("\n");
					}
				} catch (Exception ignored) {
					break;
				}
			}
			} catch (Exception ignored) {}
			// Sorting, the repeating list, the widget refresh and both relaunches all run only
			// when this rename succeeds; otherwise only the dialog closes.
			if (file_dir_nuovo.renameTo(file_dir_vecchio)) {
				// Sorting is delegated to sortNote and, after the second rename, to
				// sortRepeatNote, in place of the inline sort used by kind 0.
				act.sortNote();
				File file_dir_vecchio_ri = new File(PathUtils.buildPath(act, new StringBuilder(), "/scelta_ripeti/nota_ripeti.txt"));
    			File file_dir_nuovo_ri = new File(PathUtils.buildPath(act, new StringBuilder(), "/scelta_ripeti/tmpnota_ripeti.txt"));
    			BufferedWriter bufferedwriter_ripeti;
    			try { 
    				BufferedReader bufferedreader_ripeti = new BufferedReader(new FileReader(file_dir_vecchio_ri));
					bufferedwriter_ripeti = new BufferedWriter(new FileWriter(file_dir_nuovo_ri));
					while (true) {
					String line = bufferedreader_ripeti.readLine();
					if (line == null) {
						bufferedreader_ripeti.close();
						bufferedwriter_ripeti.flush();
						bufferedwriter_ripeti.close();
						break;
					}
					String nota3, nota0, nota2, nota1;
					java.util.Date nota, alarmTime;
					try {
						nota = DF0.parse(line.split(">><<")[0]);
						Objects.requireNonNull(nota);
						nota0 = DF1.format(nota);
						nota1 = line.split(">><<")[1].split("<<o>>")[0];
						nota2 = line.split("<<o>>")[1].split("<<m>>")[0];
						nota3 = line.split("<<m>>")[1].split("<<r>>")[0];
						String nota4 = line.split("<<r>>")[1].split("<<a>>")[0];
						alarmTime = new java.util.Date();
						SimpleDateFormat SDF0 = new SimpleDateFormat("H:mm", Locale.US);
						try {
							alarmTime = SDF0.parse(nota2 + ":" + nota3);
						} catch (ParseException ignore) {}
						String str_mess = nota0 + "\n" + tdf.format(alarmTime) + "\n" + nota1 + "\n" + nota4;
						if (!str_mess.equals(str_mess_values)) {
							bufferedwriter_ripeti.write(line);
							bufferedwriter_ripeti.write("\n");
					}
					} catch (ParseException | RuntimeException ignored) {
						bufferedwriter_ripeti.write(line);
						bufferedwriter_ripeti.write("\n");
					}
				}
    			} catch (Exception ignored) {
    			}
				// AllarmeRipetiActivity opens only when the repeating rename succeeds, while
				// AllarmeActivity below opens either way, so two activities may be started.
				if (file_dir_nuovo_ri.renameTo(file_dir_vecchio_ri)) {
					act.sortRepeatNote();
					Intent intent = new Intent(act, AllarmeRipetiActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(intent);
				}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(act);
    			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(act, WidgetDateProvider.class));
    			if (ids.length > 0) {
    				WidgetDateProvider appWidgetProvider = new WidgetDateProvider();
        			appWidgetProvider.onUpdate(act, appWidgetManager, ids);
    			}
				Intent intent = new Intent(act, AllarmeActivity.class);
				// Passes "stringa_main" with the value "main" to AllarmeActivity.
				intent.putExtra("stringa_main", "main");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
				act.finish();
			}
			dialog.dismiss();
		}
		}
	}
}
