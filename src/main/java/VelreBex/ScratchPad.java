package VelreBex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a connection keeps for the parts that serve it, by name (get, put): the local views of the
 * connection ("JSONViewsInstance") and the program's store of views.
 */
class ScratchPad extends ConcurrentHashMap<String, Object>
{
}
