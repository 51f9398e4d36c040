package com.github.peldevio.johnathansim

/** Loads the experiment config given as the one argument; loading logs the inferred values and the parameter table. */
object ExptConfigExample {
  def main(args: Array[String]): Unit = ExptConfig(args(0))
}
