/*
 * Checks MongoDbUserDao's handling of ids and dates using fixed clocks. A first save assigns an
 * _id and sets both dates to the clock's time. A later save keeps _id and dateCreated, moves
 * lastUpdated, and replaces the stored user rather than adding one.
 */
package uk.co.quarilix.psm

import java.time.{Clock, Instant, ZoneOffset}

import com.mohiva.play.silhouette.api.LoginInfo
import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.ExecutionContext.Implicits.global

class MongoDbUserDaoTest {
  val created = Instant.parse("2026-01-01T00:00:00Z")
  val updated = Instant.parse("2026-02-01T00:00:00Z")

  /**
   * Each call makes a new DAO whose clock is frozen at the given instant, so every date it sets is
   * that instant.
   */
  def dao(at: Instant) = new MongoDbUserDao(databaseProvider("users"), Clock.fixed(at, ZoneOffset.UTC))

  def user(id: String) = User(None, LoginInfo("google", id), None, None, None, Some(s"$id@example.com"), None, None, None, None)

  @Test def savesFindsAndUpdatesUsers(): Unit = {
    val saved = Seq("a", "b").map(id => await(dao(created).save(user(id))))
    saved.foreach { u =>
      assertTrue(u._id.isDefined)
      assertEquals((Some(created), Some(created)), (u.dateCreated, u.lastUpdated))
      assertEquals(Some(u), await(dao(created).findByLoginInfo(u.loginInfo)))
    }
    assertEquals(saved.toSet, await(dao(created).findAll()).toSet)

    val resaved = await(dao(updated).save(saved.head.copy(firstName = Some("A"))))
    // After re-saving at updated, _id and dateCreated are unchanged and lastUpdated equals
    // updated.
    assertEquals((saved.head._id, Some(created), Some(updated)), (resaved._id, resaved.dateCreated, resaved.lastUpdated))
    assertEquals(Some(resaved), await(dao(created).findByLoginInfo(resaved.loginInfo)))
    // There are still two users, so the re-save replaced the stored one rather than inserting
    // another.
    assertEquals(2, await(dao(created).findAll()).size)
  }
}
