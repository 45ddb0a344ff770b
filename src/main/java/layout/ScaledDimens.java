/*
 * Holds a fixed set of pixel sizes scaled for the current screen, computed once when an instance
 * is built from an Activity. The constructor keeps the activity and its base context, initialises
 * ScreenAdapter with that context, then fills every scaledDimenN field with
 * ScreenAdapter.scale(N). Subclasses supply the ViewGroup that holds their views through
 * getContainer and read the public fields when sizing those views.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cp.sdk.common.gui.ScreenAdapter;

/**
 * Abstract so each concrete layout provides its own container; the scaled values are already set
 * inside subclass constructors, because the superclass constructor fills them first.
 */
public abstract class ScaledDimens {

  public Activity activity;
  public Context context;

  /**
   * The number in each field name is the argument passed to ScreenAdapter.scale, so scaledDimen12
   * holds scale(12); the constructor is the only place these values are set, so they are not
   * recomputed later.
   */
  public int scaledDimen1;
  public int scaledDimen2;
  public int scaledDimen3;
  public int scaledDimen4;
  public int scaledDimen5;
  public int scaledDimen7;
  public int scaledDimen9;
  public int scaledDimen10;
  public int scaledDimen11;
  public int scaledDimen12;
  public int scaledDimen13;
  public int scaledDimen14;
  public int scaledDimen15;
  public int scaledDimen16;
  public int scaledDimen17;
  public int scaledDimen18;
  public int scaledDimen19;
  public int scaledDimen20;
  public int scaledDimen22;
  public int scaledDimen24;
  public int scaledDimen25;
  public int scaledDimen28;
  public int scaledDimen30;
  public int scaledDimen31;
  public int scaledDimen32;
  public int scaledDimen34;
  public int scaledDimen35;
  public int scaledDimen40;
  public int scaledDimen42;
  public int scaledDimen44;
  public int scaledDimen48;
  public int scaledDimen50;
  public int scaledDimen54;
  public int scaledDimen64;
  public int scaledDimen67;
  public int scaledDimen68;
  public int scaledDimen75;
  public int scaledDimen82;
  public int scaledDimen107;
  public int scaledDimen118;
  public int scaledDimen125;
  public int scaledDimen127;
  public int scaledDimen156;
  public int scaledDimen177;
  public int scaledDimen207;
  public int scaledDimen275;
  public int scaledDimen313;

  public ScaledDimens(Activity activity) {
    this.activity = activity;
    // ScreenAdapter is initialised with the base context rather than with the activity object
    // itself.
    context = activity.getBaseContext();
    // Must run before initDimens, since every field is computed through ScreenAdapter.scale after
    // this setup.
    ScreenAdapter.init(context);
    initDimens();
  }

  /**
   * Only the sizes listed here exist; adding a size means adding both a field and its scale call
   * with the matching number, or the new field stays 0.
   */
  private void initDimens() {
    scaledDimen1 = ScreenAdapter.scale(1);
    scaledDimen2 = ScreenAdapter.scale(2);
    scaledDimen3 = ScreenAdapter.scale(3);
    scaledDimen4 = ScreenAdapter.scale(4);
    scaledDimen5 = ScreenAdapter.scale(5);
    scaledDimen7 = ScreenAdapter.scale(7);
    scaledDimen9 = ScreenAdapter.scale(9);
    scaledDimen10 = ScreenAdapter.scale(10);
    scaledDimen11 = ScreenAdapter.scale(11);
    scaledDimen12 = ScreenAdapter.scale(12);
    scaledDimen13 = ScreenAdapter.scale(13);
    scaledDimen14 = ScreenAdapter.scale(14);
    scaledDimen15 = ScreenAdapter.scale(15);
    scaledDimen16 = ScreenAdapter.scale(16);
    scaledDimen17 = ScreenAdapter.scale(17);
    scaledDimen18 = ScreenAdapter.scale(18);
    scaledDimen19 = ScreenAdapter.scale(19);
    scaledDimen20 = ScreenAdapter.scale(20);
    scaledDimen22 = ScreenAdapter.scale(22);
    scaledDimen24 = ScreenAdapter.scale(24);
    scaledDimen25 = ScreenAdapter.scale(25);
    scaledDimen28 = ScreenAdapter.scale(28);
    scaledDimen30 = ScreenAdapter.scale(30);
    scaledDimen31 = ScreenAdapter.scale(31);
    scaledDimen32 = ScreenAdapter.scale(32);
    scaledDimen34 = ScreenAdapter.scale(34);
    scaledDimen35 = ScreenAdapter.scale(35);
    scaledDimen40 = ScreenAdapter.scale(40);
    scaledDimen42 = ScreenAdapter.scale(42);
    scaledDimen44 = ScreenAdapter.scale(44);
    scaledDimen48 = ScreenAdapter.scale(48);
    scaledDimen50 = ScreenAdapter.scale(50);
    scaledDimen54 = ScreenAdapter.scale(54);
    scaledDimen64 = ScreenAdapter.scale(64);
    scaledDimen67 = ScreenAdapter.scale(67);
    scaledDimen68 = ScreenAdapter.scale(68);
    scaledDimen75 = ScreenAdapter.scale(75);
    scaledDimen82 = ScreenAdapter.scale(82);
    scaledDimen107 = ScreenAdapter.scale(107);
    scaledDimen118 = ScreenAdapter.scale(118);
    scaledDimen125 = ScreenAdapter.scale(125);
    scaledDimen127 = ScreenAdapter.scale(127);
    scaledDimen156 = ScreenAdapter.scale(156);
    scaledDimen177 = ScreenAdapter.scale(177);
    scaledDimen207 = ScreenAdapter.scale(207);
    scaledDimen275 = ScreenAdapter.scale(275);
    scaledDimen313 = ScreenAdapter.scale(313);
  }

  /**
   * Returns the root ViewGroup the subclass builds; nothing in this class calls it.
   */
  public abstract ViewGroup getContainer();
}
