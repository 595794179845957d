package ar.edu.zalvadex.das.example.daos;

/**
 * The PersonaDao that DaoFactory makes when DaoFactoryPrefix is "Hsql".
 */
public class HsqlPersonaDao extends PersonaDao {
}
