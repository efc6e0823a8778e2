/*
 * Checks that AkkaResilientDbProvider retries a failing provider: the first call fails, the second
 * succeeds, and db yields the named database after exactly two calls.
 */
package uk.co.quarilix.psm

import java.util.concurrent.atomic.AtomicInteger

import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class AkkaResilientDbProviderTest {
  @Test def retriesUntilTheDatabaseIsHad(): Unit = {
    val calls = new AtomicInteger()
    val provider = new AkkaResilientDbProvider(() =>
      if (calls.incrementAndGet() == 1) Future.failed(new IllegalStateException("down")) else databaseProvider("resilient")())
    assertEquals("resilient", await(provider.db).name)
    assertEquals(2, calls.get)
  }
}
