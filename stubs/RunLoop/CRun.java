package RunLoop;

/**
 * Stands in for the engine's runtime: the real CRun is the engine's own. CRunmooclick only passes
 * it along, so it is empty here.
 */
public class CRun
{
}
