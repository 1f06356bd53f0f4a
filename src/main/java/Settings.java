/**
 * Game settings. difficulty (0, 1 or 2) picks the medicine boost's gain in Sprite.update.
 */
public final class Settings
{
  /**
   * Static and mutable, so one value shared by all readers.
   */
  public static int difficulty = 0;
}
