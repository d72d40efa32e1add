/*
 * Shows the photos attached to a Dictation as a grid of checkable thumbnails and lets the user
 * add, view and delete them. The Dictation arrives as an intent extra, and its photo File array
 * has fixed slots; a slot counts as filled only while its file exists. onResume and menu deletions
 * run init on a worker thread behind a progress dialog. init hands a fresh ImageAdapter back to
 * the UI thread and clears initStatus so the options menu may read the adapter. Adding copies a
 * picked image into the first empty slot, and onPause saves the Dictation.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoGalleryActivity extends Activity
{

	/**
	 * Request code matched in onActivityResult to recognise the reply from the device picker.
	 */
	private final static int SELECTED_PHOTO_CODE = 2;

	private static GridView gridview;
	/**
	 * True while thumbnails are loading; onPrepareOptionsMenu skips reading the adapter until the
	 * UI-thread step of init sets it false.
	 */
	private static volatile Boolean initStatus = true;
	private ProgressDialog mDialog;

	Dictation dt;

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.photo_gallery);

			// Every photo operation below reads and deletes through this Dictation's file array,
			// so the extra must be present when the activity starts.
			dt = (Dictation) getIntent().getExtras().get(Dictation.class.getCanonicalName());

			gridview = (GridView) findViewById(R.id.gridview);
			// A long press opens a two-button dialog for the pressed thumbnail. The grid position
			// is turned into a file slot through the ImageHolder, because empty or unreadable
			// slots leave no thumbnail and the two numbers can differ.
			gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id)
						{
							final Dialog dialog = new Dialog(PhotoGalleryActivity.this);
							dialog.setContentView(R.layout.gallery_picture_selection);
							dialog.setTitle(R.string.dialog_options);
							Button viewpic = (Button) dialog.findViewById(R.id.gallery_view_picture);
							viewpic.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
										{
											Intent intent = new Intent(PhotoGalleryActivity.this,
													GalleryFullImageActivity.class);
											intent.putExtra(Dictation.class.getCanonicalName(), dt);
											// Passes the file slot, not the grid position; for
											// example, with slot 0 empty, the first thumbnail
											// sends 1.
											intent.putExtra("position",
													((ImageHolder) ((ImageAdapter) gridview.getAdapter())
															.getItem(position)).getPos());
											startActivity(intent);
											dialog.cancel();
										}
								});

							Button removepic = (Button) dialog.findViewById(R.id.gallery_remove_picture);
							removepic.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
										{
											int pos = ((ImageHolder) ((ImageAdapter) gridview.getAdapter())
													.getItem(position)).getPos();

											dt.getFotofiles()[pos].delete();

											dialog.cancel();
											// Rebuilds the grid on the UI thread itself rather
											// than on a worker, so decoding happens synchronously
											// inside this click.
											init();
										}
								});

							dialog.show();

							return true;
						}
				});

		}

	@Override
	protected void onResume()
		{
			super.onResume();

			// Set before the worker starts so that a menu prepared in the meantime does not read
			// an adapter that is old or not yet set.
			initStatus = true;

			// An earlier dialog that is still showing would otherwise stay on screen after mDialog
			// is replaced.
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			mDialog = new ProgressDialog(PhotoGalleryActivity.this);
			mDialog.setMessage(this.getString(R.string.RecordHelpDetail));

			mDialog.setCancelable(false);
			mDialog.show();

			// Decoding runs off the UI thread, and init posts its result back itself.
			Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
						{
							init();
						}
				});
			t.start();
		}

	/**
	 * Builds one ImageHolder per readable photo and keeps the slot index i so that grid items map
	 * back to files. Missing slots are skipped, and a file that exists but decodes to null is
	 * deleted, which frees its slot. Example: slots [missing, a, b] give holders with positions 1
	 * and 2 at grid positions 0 and 1. init ends by dismissing mDialog, so a progress dialog must
	 * already exist when it runs.
	 */
	private void init()
		{
			ImageHolder[] imgs = new ImageHolder[0];
			for (int i = 0; i < dt.getFotofiles().length; i++)
				{
					if (dt.getFotofiles()[i].exists())
						{
							Bitmap bmp = FileHelper.getBitmap(dt.getFotofiles()[i], 200, 200);

							if (bmp == null)
								{
									dt.getFotofiles()[i].delete();
								}
							else
								{
									// The array grows by one per kept photo, so its length always
									// equals the thumbnail count.
									imgs = Arrays.copyOf(imgs, imgs.length + 1);
									imgs[imgs.length - 1] = new ImageHolder(bmp, i);
								}
						}
				}

			final ImageHolder[] finalImgs = imgs;
			// The adapter, the flag and the menu must change on the UI thread;
			// invalidateOptionsMenu makes onPrepareOptionsMenu run again now that the adapter
			// exists.
			PhotoGalleryActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
						{
							gridview.setAdapter(new ImageAdapter(finalImgs));
							initStatus = false;
							invalidateOptionsMenu();
							mDialog.dismiss();
						}
				});
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
			menu.add(Menu.NONE, R.id.gallery_devicegallery, 1, R.string.gallery_devicegallery);
			menu.add(Menu.NONE, R.id.gallery_image_delete, 2, R.string.remove);
			menu.add(Menu.NONE, R.id.gallery_image_view, 3, R.string.view);

			return super.onCreateOptionsMenu(menu);
		}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
			// While loading, the item visibility is left unchanged and the menu is still shown.
			if (initStatus)
				{
					return true;
				}
			// Remove is shown only when at least one thumbnail is checked.
			menu.findItem(R.id.gallery_image_delete).setVisible(((ImageAdapter) gridview.getAdapter())
					.getSelectedItems().size() > 0);

			File[] files = dt.getFotofiles();
			boolean anyExist = false;
			// View is offered when any slot holds an existing file, whether or not that file
			// decoded.
			for (File f : files)
				{
					if (f.exists())
						anyExist = true;
				}
			menu.findItem(R.id.gallery_image_view).setVisible(anyExist);
			return super.onPrepareOptionsMenu(menu);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
				{
				// The picked image comes back through onActivityResult with SELECTED_PHOTO_CODE.
				case R.id.gallery_devicegallery:
					{
						Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, SELECTED_PHOTO_CODE);
						break;
					}
				case R.id.gallery_image_delete:
					{
						// The list holds file slots, not grid positions, so it indexes the file
						// array directly.
						List<Integer> ids = ((ImageAdapter) gridview.getAdapter()).getSelectedItems();

						for (int i = 0; i < ids.size(); i++)
							{
								dt.getFotofiles()[ids.get(i)].delete();
							}

						// Reloads after deletion the same way onResume does, behind a new progress
						// dialog.
						mDialog = new ProgressDialog(PhotoGalleryActivity.this);
						mDialog.setMessage(this.getString(R.string.RecordHelpDetail));

						mDialog.setCancelable(false);
						mDialog.show();

						Thread t = new Thread(new Runnable()
							{
								@Override
								public void run()
									{
										init();
									}
							});
						t.start();
						break;
					}
				case R.id.gallery_image_view:
					{
						// Opens the full-image view without a position extra.
						Intent intent = new Intent(this, GalleryFullImageActivity.class);
						intent.putExtra(Dictation.class.getCanonicalName(), dt);
						startActivity(intent);
						break;
					}
				}

			return true;
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Copies the picked image into the first slot whose file is missing; when every slot
			// is filled, the pick is dropped. For example, slots [a, missing, missing] receive it
			// in slot 1. The grid is rebuilt in the onResume that follows the result.
			if (resultCode == Activity.RESULT_OK)
				if (requestCode == SELECTED_PHOTO_CODE)
					{
						File file = null;
						for (int i = 0; i < dt.getFotofiles().length; i++)
							{
								if (!dt.getFotofiles()[i].exists())
									{
										file = dt.getFotofiles()[i];
										break;
									}
							}
						if (file == null)
							return;
						try
							{
								FileHelper.copyFoto(
										PhotoGalleryActivity.this.getContentResolver().openInputStream(data.getData()),
										file);
							}
						catch (FileNotFoundException e)
							{
								// A URI that cannot be opened only logs the trace and leaves the
								// slot empty.
								e.printStackTrace();
							}
					}
		}

	@Override
	protected void onPause()
		{
			super.onPause();

			// Saved every time the activity leaves the foreground, so copies and deletions made
			// here are persisted.
			Dictations.getInstance(this).saveDictation(dt);
		}

	/**
	 * One thumbnail: its decoded bitmap, the index of its file slot, and a checked state that
	 * lives here rather than in the recycled row view.
	 */
	public class ImageHolder
	{
		private Bitmap bmp;
		private int pos;

		public ImageHolder(Bitmap bmp, int pos)
			{
				this.bmp = bmp;
				this.pos = pos;
			}

		public Bitmap getBmp()
			{
				return bmp;
			}

		public int getPos()
			{
				return pos;
			}

		private boolean selected = false;

		public boolean isSelected()
			{
				return selected;
			}

		public void setSelected(boolean selected)
			{
				this.selected = selected;
			}
	}

	static class ViewHolder
	{
		CheckBox checkbox;
		ImageView imageview;
	}

	/**
	 * Backs the grid with the fixed array built by init; item ids are file slot indices and are
	 * reported as stable.
	 */
	public class ImageAdapter extends BaseAdapter
	{

		ImageHolder[] content;

		public ImageAdapter(ImageHolder[] imagesi)
			{
				this.content = imagesi;
			}

		@Override
		public int getCount()
			{
				return content.length;
			}

		@Override
		public Object getItem(int pos)
			{
				return content[pos];
			}

		@Override
		public long getItemId(int pos)
			{
				return content[pos].getPos();
			}

		/**
		 * Returns the file slots of checked thumbnails in grid order, ready to index the
		 * Dictation's file array.
		 */
		public List<Integer> getSelectedItems()
			{
				List<Integer> ret = new ArrayList<Integer>();

				for (ImageHolder h : content)
					{
						if (h.isSelected())
							ret.add(h.getPos());
					}

				return ret;
			}

		public void removeItem(int i)
			{
				content[i] = null;
			}

		public void clearSelectedItems()
			{
				for (ImageHolder h : content)
					{
						h.setSelected(false);
					}
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
			{
				// When the grid recycles a row, its ViewHolder is reused. Listeners and the
				// checked state are rebound on every call because a recycled row may have shown a
				// different ImageHolder.
				View v = convertView;
				ViewHolder holder;

				if (v == null)
					{
						LayoutInflater vi = getLayoutInflater();
						v = vi.inflate(R.layout.photo_gallery_image, null);

						holder = new ViewHolder();

						holder.imageview = (ImageView) v.findViewById(R.id.gallery_image);

						holder.checkbox = (CheckBox) v.findViewById(R.id.gallery_checkbox);
						v.setTag(holder);
					}
				else
					{
						holder = (ViewHolder) v.getTag();
					}

				final ImageHolder ih = content[position];

				// A tap on the image toggles the checkbox in the same row and the selection flag
				// together.
				View.OnClickListener imgClick = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
							{
								((CheckBox) ((View) v.getParent()).findViewById(R.id.gallery_checkbox)).toggle();
								ih.setSelected(!ih.isSelected());
							}
					};
				// A tap on the checkbox already toggles the box itself, so only the flag is
				// flipped to match.
				View.OnClickListener chkboxClick = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
							{
								ih.setSelected(!ih.isSelected());
							}
					};

				holder.imageview.setOnClickListener(imgClick);

				holder.checkbox.setOnClickListener(chkboxClick);
				// Restores the checkbox from the holder so that a recycled row does not show the
				// previous item's state.
				holder.checkbox.setChecked(ih.isSelected());

				Bitmap bm = ih.getBmp();
				Bitmap b = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), new Matrix(), true);

				holder.imageview.setLongClickable(true);
				holder.imageview.setImageBitmap(b);

				return v;
			}

		@Override
		public boolean hasStableIds()
			{
				return true;
			}
	}
}
