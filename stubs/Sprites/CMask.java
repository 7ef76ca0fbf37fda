package Sprites;

/**
 * Stands in for the engine's runtime: the real CMask is the engine's own. CRunmooclick only passes
 * it along, so it is empty here.
 */
public class CMask
{
}
