/*
 * Sets up web security with one in-memory account, whose name and password come from the
 * application's setup. A filter chain lets preflight requests and the listed static and public
 * paths through, and requires that account over HTTP Basic for every other request. The role
 * granted to the account is the one the chain checks.
 */
package de.sollavan.maestro.controller.securety;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
public class SecSecurityConfig {

    /**
     * Supplies the setup that holds the login name and password that userDetailsService reads.
     */
    @Autowired
    private Context context;

    @Bean
    public PasswordEncoder encoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public UserDetailsService userDetailsService() {
        // The credentials are read once, when this bean is created, so later changes in the setup
        // do not affect the account while this bean lives.
        final var username = context.getSetup().getTextProperty(Setup.TextField.LOGIN_USERNAME).get();
        final var rawPassword = context.getSetup().getTextProperty(Setup.TextField.LOGIN_PASSWORD).get();

        // The builder encodes the raw password itself when it builds the user, so the account does
        // not go through the encoder beans above. roles("USER") grants the authority ROLE_USER,
        // which hasRole("USER") checks.
        UserDetails user = User.withDefaultPasswordEncoder()
            .username(username)
            .password(rawPassword)
            .roles("USER")
            .build();
        return new InMemoryUserDetailsManager(user);
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http
            .csrf(AbstractHttpConfigurer::disable)
            .authorizeHttpRequests(requests -> requests.requestMatchers(HttpMethod.OPTIONS)
                        .permitAll()
                        .requestMatchers(
                            new String[] { "/*", "/connect/**",
                                "/js/**",
                                "/Semantic-UI-CSS/**", "/css/**",
                                "/fonts/**", "/public/**",
                                "/public/snapshot",
                                "/public/simpleimage/**",
                                "/public/Semantic-UI-CSS/**" })
                        .permitAll()
                        .anyRequest()
                        .hasRole("USER")
            )
            .httpBasic(Customizer.withDefaults());
        return http.build();
    }

}
