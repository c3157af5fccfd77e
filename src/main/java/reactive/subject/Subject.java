/*
 * Base for types that extend Single and also act as an Observer.
 */
package reactive.subject;

import app.geo.Observer;
import app.geo.Single;

public abstract class Subject extends Single implements Observer {}
