/*
 * Builds two full-width AlertDialogs with custom layouts: a bottom comment box that forces the
 * soft keyboard when tapped, and a top dialog for picking cities to delete. The delete dialog
 * keeps a local selection list alongside each CityEntity's select flag and keeps the select-all
 * checkbox in step with both on grid item clicks. On confirm it passes that list to the hosting
 * PushSetActivity.
 */
package cneb.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cneb.app.R;
import cneb.app.module.adapter.DeleteCityAdapter;
import cneb.app.module.entity.CityEntity;
import cneb.app.view.user.PushSetActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowDialogUtils {

	/**
	 * Shows a full-width comment input dialog at the bottom of the screen.
	 * 
	 * @param context
	 */
	public static void showPinglunDialog(final Context context) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// The window is resized after show, because an AlertDialog builds its window content when
		// shown. display.getWidth gives the full screen width in pixels.
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = window.getAttributes();
		Display display = manager.getDefaultDisplay();
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.window_pinglun);
		// FLAG_ALT_FOCUSABLE_IM lets the EditText in this custom content raise the keyboard, which
		// an AlertDialog window otherwise blocks.
		window.setFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		final EditText pinglunView = (EditText) window
				.findViewById(R.id.pinglun_content);
		pinglunView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show the soft keyboard
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(pinglunView, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * Shows the dialog for deleting subscribed cities.
	 * 
	 * @param context
	 * @param list
	 */
	public static void showDeleteCityDialog(final Context context,
			final List<CityEntity> list) {
		// Starts empty whatever the entities' existing select flags are, so the select-all checks
		// compare only against selections made in this dialog.
		final List<CityEntity> selectList = new ArrayList<CityEntity>();
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = window.getAttributes();
		Display display = manager.getDefaultDisplay();
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setGravity(Gravity.TOP);
		window.setContentView(R.layout.window_delete_city);
		window.setFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ImageView delete = (ImageView) window.findViewById(R.id.delete_img);

		final CheckBox selectAll = (CheckBox) window
				.findViewById(R.id.selete_all);
		GridView gv = (GridView) window.findViewById(R.id.gv_citylist);
		final DeleteCityAdapter adapter = new DeleteCityAdapter(context, list);
		gv.setAdapter(adapter);
		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works as a toggle. When every city is already selected, it clears all flags and
				// the list; otherwise it marks every city and makes selectList a copy of list.
				// With 3 cities and 1 selected, a click selects all 3.
				if (selectList.size() == list.size()) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelect(false);
						selectList.clear();
					}
					adapter.notifyDataSetInvalidated();
				} else {
					for (int i = 0; i < list.size(); i++) {
						selectList.clear();
						list.get(i).setSelect(true);
						selectList.addAll(list);
					}
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap flips one entity. Deselecting always unchecks select-all, and selecting
				// the last unselected city (the 3rd of 3, for example) checks it.
				CityEntity entity = list.get(position);
				boolean isDelete = entity.getSelect();
				if (isDelete) {
					selectAll.setChecked(false);
					entity.setSelect(false);
					if (selectList.contains(entity)) {
						selectList.remove(entity);
					}
				} else {
					entity.setSelect(true);
					if (!selectList.contains(entity)) {
						selectList.add(entity);
					}
					if (selectList.size() == list.size()) {
						selectAll.setChecked(true);
					}
				}
				adapter.notifyDataSetInvalidated();
			}
		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Button ok = (Button) window.findViewById(R.id.delete_btn);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's context must be a PushSetActivity; any other context makes this
				// cast throw ClassCastException on confirm.
				PushSetActivity activity = (PushSetActivity) context;
				activity.deleteData(selectList);
				dlg.dismiss();
			}
		});
	}

}
