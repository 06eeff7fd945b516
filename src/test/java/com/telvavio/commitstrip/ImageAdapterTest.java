/*
 * Tests that ImageAdapter fills each list row with an item's title, date and link, and loads the
 * picture at the item's img URI into the row's ImageView, keeping a placeholder drawable when no
 * picture arrives. setUp makes AsyncTask work run on the calling thread while results wait on the
 * paused main looper, so each test decides when loaded images land by idling that looper. show
 * builds the items and attaches the adapter, file writes an image or raw bytes to a temporary
 * file, and assertRow checks one row.
 */
package com.telvavio.commitstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Native graphics, so that bytes that are no image decode to null as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAdapterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		// doInBackground runs at once; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
	}

	/**
	 * Item i gets "title i", "date i", "link i" and the i-th img. Idling lays the list out and
	 * delivers any finished loads, and the count check lets callers rely on getChildAt(i).
	 */
	private List<XmlValuesModel> show(String... imgs) {
		List<XmlValuesModel> items = new ArrayList<>();
		for (int i = 0; i < imgs.length; i++) {
			XmlValuesModel item = new XmlValuesModel();
			item.settitle("title " + i);
			item.setdate("date " + i);
			item.setlink("link " + i);
			item.setimg(imgs[i]);
			items.add(item);
		}
		list.setAdapter(new ImageAdapter(activity, 0, items));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(imgs.length, list.getChildCount());
		return items;
	}

	private static void assertRow(View row, int i, int imageWidth) {
		assertEquals("title " + i, ((TextView) row.findViewById(R.id.ImgText)).getText().toString());
		assertEquals("date " + i, ((TextView) row.findViewById(R.id.ImgDateText)).getText().toString());
		assertEquals("link " + i, ((TextView) row.findViewById(R.id.LinkText)).getText().toString());
		// Intrinsic width tells a loaded 4x4 PNG (width 4) apart from the placeholder (width 48 in
		// these tests).
		assertEquals(imageWidth, ((ImageView) row.findViewById(R.id.ImgView)).getDrawable().getIntrinsicWidth());
	}

	/**
	 * Null data writes a 4x4 PNG so that a good load shows width 4, while other bytes are written
	 * unchanged. The returned file URI serves as an item's img.
	 */
	private String file(String name, byte[] data) throws Exception {
		File f = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (data == null) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				out.write(data);
			}
		}
		return f.toURI().toString();
	}

	@Test
	public void listsEachItemWithItsTexts() {
		List<XmlValuesModel> items = show("", "", "");
		assertEquals(3, list.getAdapter().getCount());
		assertSame(items.get(1), list.getAdapter().getItem(1));
		for (int i = 0; i < 3; i++) {
			assertRow(list.getChildAt(i), i, 48);
		}
	}

	@Test
	public void showsThePlaceholderWhileLoadingThenTheImage() throws Exception {
		show(file("a.png", null), "");
		// A null convertView builds a fresh row. Its load has already run, but the result waits on
		// the looper, so the placeholder still shows.
		View row = list.getAdapter().getView(0, null, list);
		assertRow(row, 0, 48);
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(row, 0, 4);
		assertRow(list.getChildAt(0), 0, 4);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnImage() throws Exception {
		show(file("a.png", null), "", new File(folder.getRoot(), "missing.png").toURI().toString());
		List<Runnable> downloads = new ArrayList<>();
		// From here tasks are queued rather than run, so the test picks the order in which they
		// finish.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(2, row, list);
		// The row first bound to item 0 now shows item 2. Item 0's load finishing last must not
		// put its picture into that row.
		downloads.get(1).run();
		downloads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(row, 2, 48);
		// After rebinding to item 0 and then item 1, only the most recently queued task runs. The
		// row must still show item 1's texts and the placeholder.
		list.getAdapter().getView(0, row, list);
		list.getAdapter().getView(1, row, list);
		downloads.get(downloads.size() - 1).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(row, 1, 48);
	}

	@Test
	public void keepsThePlaceholderWhenTheImageCannotBeHad() throws Exception {
		// An empty img, a missing file and bytes that are no image each yield no bitmap.
		show("", new File(folder.getRoot(), "missing.png").toURI().toString(),
				file("text.png", "no image".getBytes()));
		for (int i = 0; i < 3; i++) {
			assertRow(list.getChildAt(i), i, 48);
		}
	}
}
