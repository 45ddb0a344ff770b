package pl.droidsonroids.gif;

@SuppressWarnings("unused")
public final class R {
  private R() {
  }


  public static final class styleable {
    private styleable() {
    }

    public static final int GifView_gif = 1;

    public static final int GifView_paused = 3;

    public static final int GifTextureView_gifSource = 0;

    public static final int GifTextureView_isOpaque = 1;

    public static final int GifView_freezesAnimation = 0;

    public static final int GifView_loopCount = 2;

    public static final int[] GifTextureView = {
        0x7f040137, 0x7f040162
    };

    public static final int[] GifView = {
        0x7f040134, 0x7f040136, 0x7f0401dc, 0x7f04021d
    };
  }

  public static final class attr {
    private attr() {
    }

    public static final int gifSource = 0x7f040137;
    public static final int isOpaque = 0x7f040162;
    public static final int freezesAnimation = 0x7f040134;
    public static final int loopCount = 0x7f0401dc;
  }
}
