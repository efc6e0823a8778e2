/*
 * Pairs Play's context-built components with health-check support, plus a name given by
 * subclasses.
 */
package uk.co.quarilix.diagnostics

import play.api.ApplicationLoader.Context
import play.api.BuiltInComponentsFromContext

abstract class DiagnosticsFromContext(context: Context, val name: String)
  extends BuiltInComponentsFromContext(context) with DiagnosticsComponents
