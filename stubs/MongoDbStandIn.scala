// Stand-in for a MongoDB server: mongo-java-server's in-memory backend, on a 127.0.0.1 port.
package stubs

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

object MongoDbStandIn {
  /**
   * Starts a server on the given port (0 for any free one) and returns the URI of the named database on it.
   */
  def start(port: Int, database: String): String = {
    val server = new MongoServer(new MemoryBackend())
    server.bind("127.0.0.1", port)
    s"mongodb://127.0.0.1:${server.getLocalAddress.getPort}/$database"
  }
}
