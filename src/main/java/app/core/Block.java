package app.core;

/**
 * Common base of the parsed markdown blocks (Heading, Paragraph, lists, Note, Warning, Image).
 */
public abstract class Block {
}
