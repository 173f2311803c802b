package consent;

/** The consent tool a game prefers. */
public interface GdprTool {
}
