/*
 * Checks that DatabasePing answers "ok" when the database can be reached, and fails with the
 * provider's own exception when it cannot.
 */
package uk.co.quarilix.psm

import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Try

class DatabasePingTest {
  @Test def pingsTheDatabase(): Unit = {
    assertEquals("ok", await(DatabasePing(databaseProvider("ping")).apply()))
    // Try around await captures the failed future's exception, so its message can be compared.
    val failed = Try(await(DatabasePing(() => Future.failed(new IllegalStateException("no database"))).apply()))
    assertEquals("no database", failed.failed.get.getMessage)
  }
}
