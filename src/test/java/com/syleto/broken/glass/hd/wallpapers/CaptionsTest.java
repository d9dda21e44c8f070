/*
 * Checks, on each gallery screen, that the captions menu item hides and shows the captions of
 * every page. The first test toggles on page 0 and expects a fade only on the current page, an
 * instant switch on its live neighbour, the choice applied to a page made later, and a page put
 * out of line by hand brought back when the pager selects it. The second toggles, re-creates the
 * activity and expects the restored pages to keep the choice and still respond to the next toggle.
 */
package com.syleto.broken.glass.hd.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class CaptionsTest extends ScreenTestBase {

  public CaptionsTest(Class<? extends AppCompatActivity> screen) {
    super(screen);
  }

  @Test
  public void toggleHidesAndShowsTheCaptionsOfLivePagesAndLaterOnes() {
    AppCompatActivity activity = launch(screen, 0).get();

    // Captions start visible, so the first click hides them.
    clickMenu(activity, R.id.captions);
    assertNotNull("the current page fades", captions(activity, 0).getAnimation());
    // Page 1 already exists as page 0's neighbour, so it is switched without an animation.
    assertNull("a neighbour switches at once", captions(activity, 1).getAnimation());
    assertEquals(View.INVISIBLE, captions(activity, 0).getVisibility());
    assertEquals(View.INVISIBLE, captions(activity, 1).getVisibility());

    pager(activity).setCurrentItem(2, false);
    // Lets the pager create page 2, which did not exist while page 0 was current.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("a page made later", View.INVISIBLE, captions(activity, 2).getVisibility());

    // Shows page 1's captions directly, not through the menu, so the screen's choice (hidden) and
    // the page now differ.
    page(activity, 1).setCaptionVisible(true, false);
    pager(activity).setCurrentItem(1, false);
    assertEquals("a swipe brings the page in line", View.INVISIBLE,
        captions(activity, 1).getVisibility());

    clickMenu(activity, R.id.captions);
    assertEquals(View.VISIBLE, captions(activity, 2).getVisibility());
    assertEquals(View.VISIBLE, captions(activity, 1).getVisibility());
  }

  @Test
  public void theChoiceSurvivesRecreationAndTheRecreatedPagesStillToggle() {
    // Starting on page 1 makes pages 0, 1 and 2 all live at once.
    ActivityController<? extends AppCompatActivity> controller = launch(screen, 1);
    clickMenu(controller.get(), R.id.captions);

    // The activity and its pages are rebuilt from saved state, and each page takes its
    // CaptionStore from getInstance.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    AppCompatActivity activity = controller.get();
    assertEquals(View.INVISIBLE, captions(activity, 1).getVisibility());
    assertEquals(View.INVISIBLE, captions(activity, 0).getVisibility());

    clickMenu(activity, R.id.captions);
    assertEquals(View.VISIBLE, captions(activity, 1).getVisibility());
    assertEquals(View.VISIBLE, captions(activity, 2).getVisibility());
  }

  private static View captions(AppCompatActivity activity, int position) {
    return page(activity, position).getView().findViewById(R.id.photo_captions);
  }
}
