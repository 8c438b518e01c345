package unnamed;

/** Loads what the first frames show before the rest of the game is built: the splash logo. */
public class Preloader {

    public Preloader() {
        // Loaded once; a later Preloader keeps the image already loaded.
        if (Constants.splashImage == null) {
            Constants.splashImage = ImageUtil.load("/logo.png");
        }
    }
}
