/**
 * A skill's picture: cell frame of the sprite sheet image.
 */
public final class SkillEntry {
    public byte image;
    public int frame;
}
